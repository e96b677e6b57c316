package com.uu.common.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Direct, native-order NIO buffers for GL, reusing the old buffer when it is large enough. Each
 * returned buffer holds the data from position 0.
 */
public class BufferHelper {

    public static FloatBuffer allocateFloatBuffer(int count, FloatBuffer old) {
        if (old != null && old.capacity() >= count) {
            old.clear();
            old.limit(count);
            return old;
        }
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static ShortBuffer obtainShortBuffer(int count, ShortBuffer old) {
        if (old != null && old.capacity() >= count) {
            old.clear();
            old.limit(count);
            return old;
        }
        return ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    public static FloatBuffer toFloatBuffer(float[] data, FloatBuffer old) {
        FloatBuffer buffer = allocateFloatBuffer(data.length, old);
        buffer.put(data).position(0);
        return buffer;
    }

    public static ShortBuffer toShortBuffer(short[] data, ShortBuffer old) {
        ShortBuffer buffer = obtainShortBuffer(data.length, old);
        buffer.put(data).position(0);
        return buffer;
    }
}
