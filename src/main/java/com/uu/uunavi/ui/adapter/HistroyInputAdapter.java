package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uu.uunavi.R;

import java.util.List;

/**
 * 输入历史的列表：每行一个关键词
 */
public class HistroyInputAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> keywords;

    // The list is kept as passed; its owner changes it and tells the adapter.
    public HistroyInputAdapter(Context context, List<String> keywords) {
        this.inflater = LayoutInflater.from(context);
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_history_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.history_item_text)).setText(keywords.get(position));
        return convertView;
    }
}
