/*
 * Shows, at the map centre, the distance from the current location to the centre and an arrow
 * turned to the bearing between them. updateCenter computes on the calling thread and hands every
 * view change to post so it runs on the UI thread. show and hide work the same way, and setMapView
 * must be called before updateCenter.
 */
package com.uu.uunavi.ui.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.ui.widget.CommonMapView;
import com.uu.uunavi.util.DistanceUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class MapCenterLayout extends FrameLayout {

    private ImageView centerImage;
    private Bitmap directionBitmap;
    private Bitmap rotatedBitmap;
    private CommonMapView mapView;
    private TextView centerText;
    /**
     * Starts true. compareAndSet lets only a real change post anything, so a second hide in a row
     * finds false and does nothing.
     */
    private AtomicBoolean visible = new AtomicBoolean(true);

    public MapCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fragment_map_center, this, true);
        centerImage = (ImageView) findViewById(R.id.map_center_img);
        centerText = (TextView) findViewById(R.id.map_center_text);
    }

    public final void setMapView(CommonMapView mapView) {
        this.mapView = mapView;
    }

    public final void show() {
        if (visible.compareAndSet(false, true)) {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * setMapView must be called first, and there must be a current location. The text is reposted only when the formatted distance
     * differs from what is shown.
     */
    public final void updateCenter() {
        //更新居中距离文字
        GeoPoint mapCenter = mapView.status.center;
        LocationInt fix = LocationManager.getInstance().getCurrentLocation();
        GeoPoint myLoc = new GeoPoint(fix.latitudeRaw, fix.longitudeRaw);
        // The distance is truncated to int before formatting. The text is then compared with what
        // is shown, so an unchanged reading posts nothing.
        int distance = (int) GEOHelper.distance(mapCenter, myLoc);
        final String distanceText = DistanceUtil.formatDistance(distance);
        if (!centerText.getText().equals(distanceText)) {
            post(new Runnable() {
                @Override
                public void run() {
                    centerText.setText(distanceText);
                }
            });
        }

        // 更新居中方向箭头朝向
        float angle = mapView.getProjection().getBearing(mapCenter.longitude, mapCenter.latitude, myLoc.longitude, myLoc.latitude);
        Object tag = centerImage.getTag();
        // The tag holds the last drawn angle as a Float. It is null on the first call, so the
        // arrow is always drawn once, and after that any exact change in the float redraws it.
        if (tag == null || (Float.compare((float) tag, angle) != 0)) {
            centerImage.setTag(angle);

            // The source arrow is decoded once, on first use, and reused for every later rotation.
            if (directionBitmap == null) {
                directionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_center_direction);
            }
            int width = directionBitmap.getWidth();
            int height = directionBitmap.getHeight();

            Matrix matrix = new Matrix();
            // Rotates about the bitmap centre using integer division, so a 31×31 arrow turns about
            // (15,15). Corners that turn past the source bounds are cut off.
            matrix.preRotate(angle, width / 2, height / 2);

            // A new output bitmap, the size of the source, is drawn each time, so the one on screen
            // is never changed while shown.
            final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(directionBitmap, matrix, null);

            post(new Runnable() {
                @Override
                public void run() {
                    // Keeps a reference to the bitmap now on screen.
                    rotatedBitmap = frame;
                    centerImage.setImageBitmap(frame);
                }
            });
        }
    }

    public final void hide() {
        if (visible.compareAndSet(true, false)) {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        }
    }
}
