package com.uu.common.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringCodecTest {

    @Test
    public void decodeReversesEncodeAndPassesUnmarkedInput() throws Exception {
        String text = "导航 a&b=1";
        String encoded = StringCodec.encode(text);
        assertTrue(encoded.startsWith("@!"));
        assertEquals(text, StringCodec.decode(encoded.getBytes("ISO-8859-1")));
        assertEquals("plain text", StringCodec.decode("plain+text".getBytes("UTF-8")));
    }
}
