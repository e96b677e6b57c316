package com.uu.common.util;

import java.io.Closeable;
import java.io.IOException;

public class Closer {

    /**
     * Closes each non-null stream, ignoring errors.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
