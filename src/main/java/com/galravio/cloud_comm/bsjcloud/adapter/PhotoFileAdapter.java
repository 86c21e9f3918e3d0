/*
 * Shows each PhotoFileList entry in a recycled item_photo_file row. Glide loads the image from its
 * URL into the thumbnail, and the two text views take the creation time and size strings
 * unchanged.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.bean.PhotoFileList;

import java.util.List;

/**
 * Rows of CloudPhotoFileActivity: each downloaded photo as a thumbnail with its time and size.
 */
public class PhotoFileAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoFileList> list;

    public PhotoFileAdapter(Context context, List<PhotoFileList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is read live on each call, so a caller that adds entries must call
        // notifyDataSetChanged for them to appear.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_file, parent, false);
        }
        PhotoFileList item = list.get(position);
        // Glide ties the request to this ImageView, so rebinding a recycled row replaces the load
        // started for the photo it showed before.
        Glide.with(context).load(item.getImgUrl()).into((ImageView) convertView.findViewById(R.id.item_photo_file_iv));
        ((TextView) convertView.findViewById(R.id.item_photo_file_time_tv)).setText(item.getCrateTime());
        ((TextView) convertView.findViewById(R.id.item_photo_file_size_tv)).setText(item.getSize());
        return convertView;
    }
}
