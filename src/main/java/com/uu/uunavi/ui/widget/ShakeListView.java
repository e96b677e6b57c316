package com.uu.uunavi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.uu.uunavi.ui.adapter.ShakeAdapter;

/**
 * 列表：选中一行时滚到它，它晃动一下以示所选
 */
public class ShakeListView extends ListView {

    public ShakeListView(Context context) {
        super(context);
    }

    public ShakeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectItem(int position) {
        setSelection(position);
        if (getAdapter() instanceof ShakeAdapter) {
            ((ShakeAdapter) getAdapter()).shake(position);
        }
    }
}
