/*
 * Keeps the metadata JSON as UTF-8 text in one file named vpmi under the given directory. Reads
 * and writes both create the file and its directories first, so a missing file reads as an empty
 * string.
 */
package com.uu.view.offline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 离线管理信息文件存储
 *
 */
public class VersionFileStore {
    
    private String path;
    
    public VersionFileStore(String path) {
        this.path = path + "/vpmi";
    }
    
    /**
     * 读取管理信息
     */
    public final String read() throws IOException {
        String content = "";
        File file = ensureFile(path);
        if (file.length() > 0) {
            FileInputStream is = new FileInputStream(file);
            try {
                byte[] temp = new byte[is.available()];
                is.read(temp);
                content = new String(temp, "UTF-8");
            } finally {
                is.close();
            }
        }
        return content;
    }
    
    /**
     * 存储管理信息
     */
    public final void write(String content) throws IOException {
        File file = ensureFile(path);
        // Opening the stream truncates the file, so each write replaces the whole previous
        // content.
        FileOutputStream os = new FileOutputStream(file);
        try {
            os.write(content.getBytes("UTF-8"));
        } finally {
            os.flush();
            os.close();
        }
    }
    
    /**
     * 确保有效的文件
     */
    private static File ensureFile(String path) throws IOException {
        File file = new File(path);
        // Creating the parent directories first lets createNewFile succeed on a fresh base path.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
