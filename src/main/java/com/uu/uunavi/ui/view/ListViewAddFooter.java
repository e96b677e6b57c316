/*
 * ListView that owns one footer layout, created in its constructors. The footer is attached each
 * time an adapter is set, and its state, add-city listener and reset are passed through to it. The
 * view registers itself as its own scroll listener with empty callbacks.
 */
package com.uu.uunavi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.uu.uunavi.ui.preferences.ViolationInfoBottomLayout;

/**
 * 添加脚布局的ListView
 */
public class ListViewAddFooter extends ListView implements AbsListView.OnScrollListener {
    /**
     * Created in every constructor, so the pass-through methods always have a footer.
     */
    private ViolationInfoBottomLayout footer;

    public ListViewAddFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public ListViewAddFooter(Context context) {
        super(context);
        initFooter(context);
    }

    private void initFooter(Context c) {

        // Calls the superclass directly to install this view as the scroll listener.
        super.setOnScrollListener(this);
        footer = new ViolationInfoBottomLayout(c);
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before the adapter is set, since older ListView versions only show
        // footers added before setAdapter.
        // A second setAdapter adds it no second time.
        removeFooterView(footer);
        addFooterView(footer);
        super.setAdapter(adapter);
    }

    /**
     * Passes the state straight to the footer; the footer shows in the list only after setAdapter
     * has added it.
     */
    public final void setFooterState(int state) {
        footer.setState(state);
    }

    public final void setOnAddCityListener(ViolationInfoBottomLayout.OnAddCityListener listener) {
        footer.setOnAddCityListener(listener);
    }

    public final void resetFooter() {
        footer.reset();
    }

}
