package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.uu.uunavi.ui.adapter.base.SimpleContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 可“晃动”一行的列表适配器：每行按同一布局生成并填入 SimpleContent；选中的一行
 * （ShakeListView.selectItem）下次绘出时左右晃动一下。子类可自绘各行，绘出时调用 shakeItem。
 */
public class ShakeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layoutId;
    private List<SimpleContent> contents = new ArrayList<SimpleContent>();
    private int shakePosition = -1;

    public ShakeAdapter(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    public void setContents(List<SimpleContent> contents) {
        this.contents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        contents.get(position).bind(convertView);
        shakeItem(position, convertView);
        return convertView;
    }

    // The row drawn next at the position shakes.
    public void shake(int position) {
        shakePosition = position;
        notifyDataSetChanged();
    }

    protected void shakeItem(int position, View view) {
        if (position == shakePosition) {
            shakePosition = -1;
            Animation animation = new TranslateAnimation(0, 10, 0, 0);
            animation.setInterpolator(new CycleInterpolator(3));
            animation.setDuration(400);
            view.startAnimation(animation);
        }
    }
}
