/*
 * Serves a single SQLite table through the ContentProvider interface. A helper class creates the
 * database file and, in its constructor, sets the table name, the provider's public content URI
 * and the URI matcher. The table's URI matches code 1, and the same URI ending in a numeric row id
 * matches code 2. For code 2 the id is folded into the selection before delete, query or update
 * runs. Insert, delete and update notify observers of the affected URI after writing.
 */
package com.galravio.cloud_comm.bsj.company.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider {
    private SqlHelper helper;
    private UriMatcher matcher;
    private String nameTable;
    private String namePackage;
    /**
     * Public and static so callers such as QueryData can address the provider. It stays null until
     * onCreate has built the helper.
     */
    public static Uri uri;

    @Override
    public String getType(Uri uri) {
        return uri.toString();
    }

    @Override
    public boolean onCreate(){
        // The helper's constructor calls initData, so this line also sets the table name, the
        // matcher and uri. Every other method depends on it having run.
        helper = new SqlHelper(getContext());
        return false;
    }

    //增加数据
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        long insertId = sqLiteDatabase.insert(nameTable,null,values);
        // Appends the new row id to the URI. SQLiteDatabase.insert returns -1 on failure, and that
        // value then becomes the last path segment.
        Uri rowUri = ContentUris.withAppendedId(uri, insertId);
        getContext().getContentResolver().notifyChange(rowUri,null);
        return rowUri;
    }

    //删除数据
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int type = matcher.match(uri);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        int row;
        if (type == 2) {
            // Segment 0 is the table name and segment 1 the numeric id matched by "#"; for example
            // .../BasicSir/5 yields "5".
            String id = uri.getPathSegments().get(1);
            if (selection != null) {
                selection = selection + "and _id=" + id;
            } else
                selection = "_id=" + id;
        }
        row = sqLiteDatabase.delete(nameTable, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return row;
    }

    //查询数据
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int type = matcher.match(uri);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor;
        qb.setTables(nameTable);
        if (type == 2) {
            String id = uri.getPathSegments().get(1);
            if (selection != null)
                selection = selection + "and _id=" + id;
            else
                selection = " _id=" + id;
        }

        // Group-by and having are null. Unlike the write methods, a read sends no change
        // notification.
        cursor = qb.query(sqLiteDatabase, projection, selection, selectionArgs,
                null, null, sortOrder);
        return cursor;
    }

    //更新数据
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int type = matcher.match(uri);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        if (type == 2) {
            String id = uri.getPathSegments().get(1);
            if (selection != null)
                selection = selection + "and _id=" + id;
            else
                selection = " _id=" + id;
        }
        // Rows whose type equals the finished selection string are deleted first. The update then
        // runs with that same selection and the caller's arguments.
        sqLiteDatabase.delete(nameTable, "type =?", new String[] { selection});
        int row = sqLiteDatabase.update(nameTable, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    private class SqlHelper extends SQLiteOpenHelper{
        public SqlHelper(Context context){
            // Database file name and schema version 1. Raising the version sends existing installs
            // through onUpgrade.
            super(context,"radish.db",null,1);
            initData();
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase){
            // Rows hold an autoincrement key plus the type, name and content text columns that
            // QueryData reads and writes.
            String sql = "create table if not exists " + nameTable + "(id_auto integer primary key autoincrement," +
                    "type char(10), name char(20)," +
                    "content char(500))";
            sqLiteDatabase.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){
            // Upgrading drops the table and recreates it empty, so all stored rows are lost.
            String sql = "drop table " + nameTable;
            sqLiteDatabase.execSQL(sql);
            onCreate(sqLiteDatabase);
        }

    }

    private void initData(){
        namePackage = getContext().getPackageName();
        nameTable = "BasicSir";
        uri = Uri.parse("content://" + namePackage + "/" + nameTable);
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(namePackage, nameTable, 1);
        matcher.addURI(namePackage, nameTable + "/#", 2);
    }
}
