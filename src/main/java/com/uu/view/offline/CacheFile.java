/*
 * Keeps one shared handle per cache file path, with an append-mode writer and a reader that are
 * opened on demand and guarded by a per-handle lock. getInstance hands out the handle registered
 * for a path in a static map. toTempFile and removeTempSuffix move a handle between a plain name
 * and a "_temp" name and re-key the map, while close and delete drop it from the map. Callers open
 * streams, write or read through the handle, then close it; a later getInstance for that path
 * builds a fresh handle.
 */
package com.uu.view.offline;

import android.util.Log;

import com.uu.common.log.SimpleLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CacheFile {

    /**
     * Null until openStreams runs with bit 1 set, and null again after closeStreams, which makes
     * the write methods no-ops.
     */
    private FileOutputStream writer;
    private FileInputStream reader;

    private String path;
    private Lock lock = new ReentrantLock();
    /**
     * Set only by delete; once true, getInputStream returns null instead of reopening the file.
     */
    private boolean deleted;

    /**
     * Keyed by each handle's current path; every lookup, insert, removal and path change
     * synchronizes on this map.
     */
    private static final HashMap<String, CacheFile> instances = new HashMap<String, CacheFile>();

    private CacheFile(String path) {
        this.path = path;
    }

    /**
     * Returns the registered handle for name or creates and registers one, so callers asking for
     * the same path share one lock and one pair of streams; name is used as the file path as is.
     */
    public static CacheFile getInstance(String name) {
        synchronized (instances) {
            CacheFile file;

            if (instances.containsKey(name)) {
                file = instances.get(name);
            } else {
                instances.put(name, file = new CacheFile(name));
            }

            return file;
        }
    }

    public final boolean isDeleted() {
        return deleted;
    }

    /**
     * For a plain path, the file on disk is deleted, a trailing "_new" is cut, "_temp" is added
     * and an empty file is created, e.g. "a/b_new" becomes "a/b_temp", returning true. If the path
     * already ends in "_temp", the file is instead opened for appending, flushed and closed, which
     * also drops it from the registry, and false is returned.
     */
    public final boolean toTempFile() {
        try {
            if (!path.endsWith("_temp")) {
                File file = new File(path);

                if (file.exists()) {
                    file.delete();
                }

                String newName = path;

                if (newName.endsWith("_new")) {
                    newName = newName.substring(0, path.length() - 4);
                }

                newName += "_temp";

                // Re-keying the map and changing path under one monitor keeps getInstance from
                // seeing the handle under both names or neither.
                synchronized (instances) {
                    instances.remove(path);
                    instances.put(newName, this);
                    path = newName;
                }

                ensureFile();
                return true;
            } else {
                openStreams(1);
                sync();
                closeStreams(true);
            }
        } catch (Exception e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Cuts the last five characters, the length of "_temp", renames the file on disk and re-keys
     * the registry; the path is expected to end in "_temp", e.g. "a/b_temp" becomes "a/b".
     */
    public final boolean removeTempSuffix() {
        try {
            String newName = path.substring(0, path.length() - 5);
            File file = new File(newName);
            File tempFile = ensureFile();

            if (tempFile.exists()) {
                tempFile.renameTo(file);
            }

            synchronized (instances) {
                instances.remove(path);
                instances.put(newName, this);
                path = newName;
            }

            return true;
        } catch (Exception e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }

        return false;
    }

    public final String getPath() {
        return path;
    }

    // mode: 1 打开写入流, 2 打开读取流
    public final void openStreams(int mode) {
        // Mode is a bit mask, so 3 opens both streams. The writer appends to what the file already
        // holds and the reader starts at byte 0; ensureFile runs first so neither constructor
        // meets a missing path.
        if (mode == 0) {
            return;
        }

        lock.lock();

        try {
            File file = ensureFile();

            if ((mode & 1) != 0) {
                writer = new FileOutputStream(file, true);
            }

            if ((mode & 2) != 0) {
                reader = new FileInputStream(file);
            }
        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        } finally {
            lock.unlock();
        }
    }

    public final void sync() {
        if (writer != null) {
            lock.lock();

            try {
                writer.write(new byte[]{});
                writer.flush();
            } catch (IOException e) {
                SimpleLog.log("sunmap", Log.getStackTraceString(e));
            } finally {
                lock.unlock();
            }
        }
    }

    public final void close() {
        closeStreams(true);
    }

    /**
     * The null check is repeated after taking the lock because closeStreams can clear the writer
     * between the first check and the lock.
     */
    public final void write(byte[] buffer, int count) {
        if (writer != null) {
            lock.lock();

            try {
                if (writer != null) {
                    writer.write(buffer, 0, count);
                }
            } catch (IOException e) {
                SimpleLog.log("sunmap", Log.getStackTraceString(e));
            } finally {
                lock.unlock();
            }
        }
    }

    public final void writeAndFlush(byte[] buffer, int count) {
        if (writer != null) {
            lock.lock();

            try {
                if (writer != null) {
                    writer.write(buffer, 0, count);
                    writer.flush();
                }
            } catch (IOException e) {
                SimpleLog.log("sunmap", Log.getStackTraceString(e));
            } finally {
                lock.unlock();
            }
        }
    }

    public final void flush() {
        if (writer != null) {
            lock.lock();

            try {
                if (writer != null) {
                    writer.flush();
                }
            } catch (IOException e) {
                SimpleLog.log("sunmap", Log.getStackTraceString(e));
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The reader, opened if need be; null when the file is deleted.
     */
    public final InputStream getInputStream() {
        // openStreams takes this same lock again, which works because it is a ReentrantLock.
        lock.lock();
        InputStream stream;

        if (!deleted) {
            if (reader == null) {
                openStreams(2);
            }

            stream = reader;
        } else {
            stream = null;
        }
        lock.unlock();

        return stream;
    }

    /**
     * An open reader's available() counts the bytes still unread from its position, not the whole
     * file. With no reader, or if that call fails, the file length is used, creating an empty file
     * if needed; -1 comes back only when that also fails.
     */
    public final int getSize() {
        if (reader != null) {
            try {
                return reader.available();
            } catch (IOException e) {
                SimpleLog.log("sunmap", Log.getStackTraceString(e));
            }
        }

        try {
            return (int) ensureFile().length();
        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }

        return -1;
    }

    /**
     * Nulling each stream after closing lets later calls reopen or skip cleanly. The registry
     * entry is removed in finally when asked, even if closing threw, so the next getInstance for
     * this path creates a new handle.
     */
    private void closeStreams(boolean removeFromMap) {
        try {
            lock.lock();

            if (reader != null) {
                reader.close();
                reader = null;
            }

            if (writer != null) {
                writer.flush();
                writer.close();
                writer = null;
            }

        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        } finally {

            if (removeFromMap) {
                synchronized (instances) {
                    instances.remove(path);
                }
            }

            lock.unlock();
        }
    }

    /**
     * Closes the streams but keeps the registry entry until the file is deleted and the flag set;
     * a caller still holding this handle afterwards gets null from getInputStream.
     */
    public final void delete() {
        closeStreams(false);
        lock.lock();

        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            deleted = true;
        } finally {
            synchronized (instances) {
                if (instances.containsKey(path)) {
                    instances.remove(path);
                }
            }
            lock.unlock();
        }
    }

    /**
     * Creates missing parent directories and an empty file, then returns the File.
     */
    private File ensureFile() throws IOException {
        File file = new File(path);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }
}
