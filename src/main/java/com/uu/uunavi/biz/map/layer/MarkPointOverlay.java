package com.uu.uunavi.biz.map.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.view.DrawParams;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;

import java.util.List;

/**
 * 地图上的标记点：每个标记点一个图标，选中的那个用醒目的图标画在最上面
 */
public class MarkPointOverlay extends Overlay {

    private final Bitmap icon;
    private final Bitmap focusIcon;
    private SimpleIconOverlay icons;
    private SimpleIconOverlay focused;

    public MarkPointOverlay(Context context) {
        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_mark_point);
        focusIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_mark_point_focus);
    }

    /**
     * The points to draw, the one at focus (-1 for none) standing out.
     */
    public synchronized void setMarkPoints(List<UserMarkPointInfoBo> points, int focus) {
        release();
        icons = new SimpleIconOverlay(icon);
        focused = new SimpleIconOverlay(focusIcon);
        focused.setLevel(1);
        for (int i = 0; i < points.size(); i++) {
            (i == focus ? focused : icons).addIcon(points.get(i).getPoint(), 0);
        }
    }

    @Override
    public synchronized void draw(DrawParams params) {
        if (icons != null) {
            icons.draw(params);
            focused.draw(params);
        }
    }

    @Override
    public synchronized void release() {
        if (icons != null) {
            icons.release();
            focused.release();
        }
    }
}
