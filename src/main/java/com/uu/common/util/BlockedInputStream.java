package com.uu.common.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian data reader over a stream, with the sized reads the binary formats name and a
 * forward seek.
 */
public class BlockedInputStream extends DataInputStream {

    public BlockedInputStream(InputStream in) {
        super(in);
    }

    public final short readInt16() throws IOException {
        return readShort();
    }

    public final int readInt32() throws IOException {
        return readInt();
    }

    public final int readIntValue() throws IOException {
        return readInt();
    }

    /**
     * Skips count bytes from the current position.
     */
    public final void seek(int count) throws IOException {
        if (skipBytes(count) < count) {
            throw new EOFException();
        }
    }
}
