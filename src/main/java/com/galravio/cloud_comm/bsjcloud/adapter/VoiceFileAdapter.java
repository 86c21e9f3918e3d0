/*
 * Lists recordings in recycled item_voice_file rows and highlights at most one of them, the
 * position stored by setSelectItem, with a light blue background.
 */
package com.galravio.cloud_comm.bsjcloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.bean.VoiceFileItem;

import java.util.List;

/**
 * Rows of CloudVoiceFileActivity: each recording's time and size; the row being played is marked.
 */
public class VoiceFileAdapter extends BaseAdapter {
    private final Context context;
    private final List<VoiceFileItem> list;
    /**
     * -1 matches no position, since positions start at 0, so at first nothing is highlighted.
     */
    private int selectItem = -1;

    public VoiceFileAdapter(Context context, List<VoiceFileItem> list) {
        this.context = context;
        this.list = list;
    }

    /** Marks the row at this position as the one playing. */
    public void setSelectItem(int selectItem) {
        // Only stores the position; the caller must call notifyDataSetChanged for the highlight to
        // move.
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_file, parent, false);
        }
        VoiceFileItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_voice_file_time_tv)).setText(item.getCrateTime());
        ((TextView) convertView.findViewById(R.id.item_voice_file_size_tv)).setText(item.getSize());
        // Both branches set a background because rows are recycled: a row that was highlighted and
        // is then rebound at another position must be cleared back to transparent.
        convertView.setBackgroundColor(position == selectItem ? Color.parseColor("#c6e2ff") : Color.TRANSPARENT);
        return convertView;
    }
}
