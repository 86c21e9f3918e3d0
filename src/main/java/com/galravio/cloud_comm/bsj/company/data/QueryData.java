/*
 * Stores and reads string entries keyed by a type and a name, using DataProvider's content URI
 * through the content resolver. The select variants test for or read matching rows. update and
 * delete run those checks first, so a row is only removed when one exists. update also drops any
 * "Login" row of the same type and replaces an existing type and name pair rather than adding a
 * duplicate.
 */
package com.galravio.cloud_comm.bsj.company.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号信息的本地读取存储类
 */
public class QueryData  {
    private final Context context;

    public QueryData(Context context){
        this.context = context;
    }

    //插入数据
    public void insert(String type, String name, String content) {
        ContentValues values = new ContentValues();
        values.put("type",type);
        values.put("name", name);
        values.put("content", content);
        context.getContentResolver().insert(DataProvider.uri, values);
    }

    //查询数据
    public List<String> select(String type){
        String[] projection = { "type", "name", "content" };
        String selection = "type = ? ";
        String[] selectionArgs = {type};
        List<String> list = new ArrayList<>();

        //获得cursor
        Cursor cursor = context.getContentResolver().query(DataProvider.uri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0){
            //将值封装成字符串
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Index 2 is content because the projection order is type, name, content.
                String content = cursor.getString(2);
                list.add(content);
            }
        }
        cursor.close();
        return list;
    }

    //查询数据
    public boolean select(String type, String name){
        String[] projection = { "type", "name", "content" };
        String selection = "type = ? and name = ?";
        String[] selectionArgs = {type, name};
        //获得cursor
        Cursor cursor = context.getContentResolver().query(DataProvider.uri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public String selectContent(String type, String name){
        String[] projection = { "type", "name", "content" };
        String selection = "type = ? and name = ?";
        String[] selectionArgs = {type, name};
        String content = null;
        //获得cursor
        Cursor cursor = context.getContentResolver().query(DataProvider.uri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0){
            // With several matches, the last row the cursor returns wins. No sort order is passed,
            // so the database decides that order.
            cursor.moveToLast();
            content = cursor.getString(2);
        }
        cursor.close();
        return content;
    }

    /**
     * Example: update("A","user","x") first deletes row A/Login if present, then deletes any
     * A/user rows and inserts A/user with "x", leaving a single A/user row.
     */
    public void update(String type, String name, String content) {
        if(select(type,"Login")){
            context.getContentResolver().delete(DataProvider.uri, "type = ? and name = ?", new String[] {type, "Login"});
        }
        if(select(type,name)){
            context.getContentResolver().delete(DataProvider.uri, "type = ? and name = ?", new String[] {type, name});
            insert(type, name, content);
        }else {
            insert(type, name, content);
        }
    }


    public void delete(String type, String name){
        if(select(type, name)){
            context.getContentResolver().delete(DataProvider.uri, "type = ? and name = ?", new String[] {type, name});
        }
    }

    /**
     * Removes the "LastPostion" row of the given type if one exists.
     */
    public void deletePosition(String type, String name){
        if(select(type, "LastPostion")){
            context.getContentResolver().delete(DataProvider.uri, "type = ? and name = ?", new String[] {type, "LastPostion"});
        }
    }
}
