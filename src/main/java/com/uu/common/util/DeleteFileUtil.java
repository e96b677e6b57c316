package com.uu.common.util;

import java.io.File;

public class DeleteFileUtil {

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
