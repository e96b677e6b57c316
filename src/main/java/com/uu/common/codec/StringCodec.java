/*
 * Reversibly scrambles strings: encode URL-encodes, XORs each character with 'A', reverses the
 * order and adds an "@!" prefix; decode undoes these steps, and input without the prefix goes
 * straight to URL decoding.
 */
package com.uu.common.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 编解码字符串
 */
public class StringCodec {

    /**
     * 编码
     */
    public static String encode(String str) {
        String result = URLEncoder.encode(str);

        ByteArrayOutputStream byteOut = null;
        try {
            byte[] buf;
            byteOut = new ByteArrayOutputStream();
            byteOut.write('@');
            byteOut.write('!');
            buf = new byte[result.length()];

            // URL-encoded text is ASCII, so each XOR with 'A' (0x41) stays below 0x80. Example:
            // "ab" gives 0x20 and 0x23, written reversed as "@!# ".
            for (int i = 0; i < result.length(); ++i)
                buf[result.length() - i - 1] = (byte) ((byte) result.charAt(i) ^ 'A');
            byteOut.write(buf, 0, buf.length);

            byteOut.flush();
        } catch (Exception e) {

        } finally {
            if (byteOut != null) {
                try {
                    byteOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read here;
        // conversion uses the platform default charset.
        return byteOut.toString();
    }

    /**
     * 解码：带 "@!" 前缀的数据逆序并异或还原，否则按原样使用
     */
    public static String decode(byte[] src) {
        String result = null;
        // A null array throws here, outside the try. An empty array, or a lone '@' byte, fails
        // inside it, so null is returned.
        int length = src.length;
        try {
            byte[] buf;
            if (src[0] != '@' || src[1] != '!') {
                buf = new byte[length];
                for (int i = 0; i < src.length; ++i)
                    buf[i] = src[i];
            } else {
                buf = new byte[length - 2];
                for (int i = (src.length - 1); i >= 2; --i)
                    buf[src.length - i - 1] = (byte) ((byte) src[i] ^ 'A');
            }
            result = new String(buf);
        } catch (Exception e) {

        }
        if (result != null) {
            result = URLDecoder.decode(result);
        }
        return result;
    }
}
