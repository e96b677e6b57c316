package com.uu.uunavi.biz.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.IconOverlayBO;
import com.uu.uunavi.biz.map.MapDisplayElementProxy;
import com.uu.uunavi.ui.widget.CommonMapView;
import com.uu.view.DrawParams;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上按列表顺序编号的图标（搜索结果、停车场）：1, 2, 3 ……；选中的一项换色画在最上面
 */
public class NumberedOverlay extends Overlay {

    private final Context context;
    // told of a tap on an icon
    private final IconOverlayBO.IIconTapLinstener tapListener;
    private final List<IconOverlayBO> icons = new ArrayList<IconOverlayBO>();
    private final List<SimpleIconOverlay> drawn = new ArrayList<SimpleIconOverlay>();
    private int focused = -1;

    public NumberedOverlay(Context context, IconOverlayBO.IIconTapLinstener tapListener) {
        this.context = context;
        this.tapListener = tapListener;
    }

    // The elements in list order, placed by the proxy.
    public synchronized void setData(List<?> elements, MapDisplayElementProxy proxy) {
        icons.clear();
        for (int i = 0; i < elements.size(); i++) {
            icons.add(new IconOverlayBO(proxy.getGeoPoint(elements.get(i)), i + 1));
        }
        focused = -1;
        build();
    }

    // The item's icon stands out and the map centres on it.
    public void focusItem(CommonMapView mapView, int position) {
        synchronized (this) {
            if (position < 0 || position >= icons.size()) {
                return;
            }
            focused = position;
            build();
        }
        mapView.getController().setCenter(icons.get(position).getPoint());
        mapView.refresh();
    }

    public int getFocusedItem() {
        return focused;
    }

    private void build() {
        release();
        drawn.clear();
        for (int i = 0; i < icons.size(); i++) {
            if (i != focused) {
                drawn.add(icon(icons.get(i), false));
            }
        }
        if (focused >= 0) {
            drawn.add(icon(icons.get(focused), true));
        }
    }

    private SimpleIconOverlay icon(IconOverlayBO bo, boolean focus) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round((focus ? 32 : 26) * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(focus ? R.color.numbered_focus_color : R.color.theme_color));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(bo.getNumber()), size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        SimpleIconOverlay overlay = new SimpleIconOverlay(bitmap);
        overlay.addIcon(bo.getPoint(), 0);
        return overlay;
    }

    @Override
    public synchronized void draw(DrawParams params) {
        for (SimpleIconOverlay icon : drawn) {
            icon.draw(params);
        }
    }

    // A tap within an icon's radius tells the listener the nearest such icon's position in the list.
    @Override
    public boolean onTap(DrawParams params, float x, float y) {
        double nearest = 16 * context.getResources().getDisplayMetrics().density;
        PointF screen = new PointF();
        int tapped = -1;
        synchronized (this) {
            for (int i = 0; i < icons.size(); i++) {
                params.geoToScreen(icons.get(i).getPoint(), screen);
                double distance = Math.hypot(screen.x - x, screen.y - y);
                if (distance <= nearest) {
                    nearest = distance;
                    tapped = i;
                }
            }
        }
        if (tapped >= 0 && tapListener != null) {
            tapListener.onIconTap(tapped);
        }
        return tapped >= 0;
    }

    @Override
    public synchronized void release() {
        for (SimpleIconOverlay icon : drawn) {
            icon.release();
        }
    }
}
