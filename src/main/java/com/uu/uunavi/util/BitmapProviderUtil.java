package com.uu.uunavi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 图片的解码
 */
public class BitmapProviderUtil {

    /**
     * The image scaled to fit within the size, keeping its proportions; null when it can't be
     * decoded.
     */
    public static Bitmap decodeBitmap(InputStream stream, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        bitmap.recycle();
        return scaled;
    }
}
