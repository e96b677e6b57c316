package com.uu.uunavi.ui.adapter.base;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的一行：行中各控件的内容
 */
public class SimpleContent {

    private final List<ViewContent> contents = new ArrayList<ViewContent>();

    public void addContent(ViewContent content) {
        contents.add(content);
    }

    public void bind(View row) {
        for (ViewContent content : contents) {
            content.bind(row);
        }
    }
}
