package com.uu.common.util;

import android.graphics.Bitmap;

import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bitmaps for GL textures.
 */
public class BitmapHelper {

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * The bitmap and its pixels as an RGBA byte buffer, ready for glTexImage2D.
     */
    public static TwoTuple<Bitmap, Buffer> toPixelBuffer(Bitmap bitmap) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(pixels);
        pixels.position(0);
        return Tuple.<Bitmap, Buffer>of(bitmap, pixels);
    }
}
