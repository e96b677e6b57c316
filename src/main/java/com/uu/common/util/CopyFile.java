package com.uu.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写与拷贝
 */
public class CopyFile {

    /**
     * Writes text to the file at path as UTF-8, creating its directory.
     */
    public static boolean writeText(String path, String text) {
        try {
            return copyToFile(new ByteArrayInputStream(text.getBytes("UTF-8")), new File(path));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream into the file, creating its directory, and closes the stream.
     */
    public static boolean copyToFile(InputStream in, File target) {
        OutputStream out = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            Closer.closeQuietly(in, out);
        }
    }

    /**
     * Reads the file at path as UTF-8 text; null when it can't be read.
     */
    public static String readText(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            Closer.closeQuietly(in);
        }
    }
}
