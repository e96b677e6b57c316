package com.uu.uunavi.ui.adapter.base;

import android.view.View;

/**
 * 列表行中一个控件的内容：控件 id、可见性与点击
 */
public abstract class ViewContent {

    private final int viewId;
    private int visibility = View.VISIBLE;
    private ContentOnClickListener listener;
    private Object[] args;

    protected ViewContent(int viewId) {
        this.viewId = viewId;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    // A tap on the view calls the listener with the args.
    public void setOnClickListener(ContentOnClickListener listener, Object... args) {
        this.listener = listener;
        this.args = args;
    }

    // Every bind sets visibility and click afresh, so a recycled row shows nothing of the row before.
    final void bind(View row) {
        View view = row.findViewById(viewId);
        view.setVisibility(visibility);
        if (listener == null) {
            view.setOnClickListener(null);
            view.setClickable(false);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContentClick(args);
                }
            });
        }
        bindView(view);
    }

    protected abstract void bindView(View view);
}
