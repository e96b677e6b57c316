package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.uu.uunavi.R;

import java.util.List;

/**
 * 输入历史的列表：每行一个关键词
 */
public class HistroyInputAdapter extends ArrayAdapter<String> {

    // The list is kept as passed; its owner changes it and tells the adapter.
    public HistroyInputAdapter(Context context, List<String> keywords) {
        super(context, R.layout.search_history_item, R.id.history_item_text, keywords);
    }
}
