package com.uu.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public class BlockedStreamsTest {

    @Test
    public void blockedInputStreamReadsWhatADataWriterWrote() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(-2);
        out.writeInt(123456789);
        out.write(new byte[]{9, 9, 9});
        out.writeDouble(116.5);
        out.writeByte(200);

        BlockedInputStream in = new BlockedInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(-2, in.readInt16());
        assertEquals(123456789, in.readInt32());
        in.seek(3);
        assertEquals(116.5, in.readDouble(), 0);
        assertEquals(200, in.readUnsignedByte());
    }

    @Test(expected = EOFException.class)
    public void blockedDataParserReadsBlocksUntilTheStreamEnds() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] payload = new byte[70000];
        payload[69999] = 7;
        int length = 3 + 8 + payload.length;
        out.write(new byte[]{(byte) (length >> 16), (byte) (length >> 8), (byte) length});
        out.writeInt(12339);
        out.writeInt(7660);
        out.write(payload);

        BlockedDataParser parser = new BlockedDataParser(new ByteArrayInputStream(bytes.toByteArray()));
        parser.nextBlock();
        assertEquals(12339, parser.readInt());
        assertEquals(7660, parser.readInt());
        byte[] read = new byte[parser.getBlockLength() - 11];
        parser.readFully(read);
        assertArrayEquals(payload, read);
        parser.nextBlock();
    }
}
