/*
 * Inflates zlib-compressed bytes into a new array, returning the input array itself if inflation
 * fails.
 */
package com.uu.view.offline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

/**
 * zlib 解压工具类
 *
 */
public abstract class ZlibDecompressor {

    /*
     * 解压数据为原始数据，失败时返回原数据
     *
     * @param data 压缩数据
     * @return 解压后数据
     */
    public static byte[] inflate(final byte[] data) {
        byte[] result = data;
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);
        // The output buffer starts at the input length and grows as needed; chunks of up to 1024
        // bytes are appended until the stream ends.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // No output while more input or a dictionary is needed means the data ended early;
                // the exception is caught below, so the original array is returned.
                if (i == 0 && !decompresser.finished()
                        && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new IOException("Incomplete compressed data");
                }
                out.write(buf, 0, i);
            }
            result = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        decompresser.end();
        return result;
    }
    
}
