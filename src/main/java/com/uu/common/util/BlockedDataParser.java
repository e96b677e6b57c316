package com.uu.common.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream of blocks. Each block starts with its length as a 3-byte big-endian number that
 * counts those 3 bytes too; the block's data follows and is read with the DataInputStream calls.
 */
public class BlockedDataParser extends DataInputStream {

    private int blockLength;

    public BlockedDataParser(InputStream in) {
        super(in);
    }

    /**
     * Reads the next block's header; EOFException when the stream ends before it.
     */
    public final void nextBlock() throws IOException {
        int b0 = read();
        int b1 = read();
        int b2 = read();
        if ((b0 | b1 | b2) < 0) {
            throw new EOFException();
        }
        blockLength = (b0 << 16) | (b1 << 8) | b2;
    }

    public final int getBlockLength() {
        return blockLength;
    }
}
