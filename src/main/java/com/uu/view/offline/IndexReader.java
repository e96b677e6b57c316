/*
 * Parses the entry table at the stream's current position into IndexEntry objects.
 */
package com.uu.view.offline;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexReader {

    public static List<IndexEntry> readEntries(DataInputStream reader) throws IOException {
        List<IndexEntry> entries = null;
        // A single byte, so at most 255 entries; a count of 0 returns null rather than an empty
        // list.
        int count = reader.readUnsignedByte();

        if (count > 0) {
            entries = new ArrayList<IndexEntry>(count);

            for (int i = 0; i < count; ++i) {
                // Each record is 14 bytes, big-endian: zoom and block size as one byte each, left,
                // top, right and bottom as unsigned shorts, then a signed int offset.
                IndexEntry entry = new IndexEntry();
                entry.setZoom(reader.readUnsignedByte());
                entry.setTileSize(reader.readUnsignedByte());
                entry.setLeft(reader.readUnsignedShort());
                entry.setTop(reader.readUnsignedShort());
                entry.setRight(reader.readUnsignedShort());
                entry.setBottom(reader.readUnsignedShort());
                entry.setOffset(reader.readInt());
                entries.add(entry);
            }
        }

        return entries;
    }
}
