/*
 * Turns one binary tile block into drawable layers: a header table of typed sections, then each
 * section's records, then one layer object per section. readBlockHeaders reads the table and
 * parseBlocks works out each section's byte size from the offsets. Sections whose type is not
 * flagged in validTypes are skipped. The rest are read by RecordListReader, and the class of the
 * first record decides the layer kind. Geometry layers collect in items and text layers in
 * overlays. Both lists and level keep growing or holding their value across calls on the same
 * instance.
 */
package com.uu.view.datamanage;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.datamanage.label.ByteBlock;
import com.uu.view.datamanage.label.BytePairTable;
import com.uu.view.datamanage.label.ElementRecord;
import com.uu.view.datamanage.label.FloatPairTable;
import com.uu.view.datamanage.label.LayerItem;
import com.uu.view.datamanage.label.PolygonLayer;
import com.uu.view.datamanage.label.RenderLayer;
import com.uu.view.datamanage.label.TextLayer;
import com.uu.view.datamanage.label.TextPathLayer;
import com.uu.view.model.StyleLayer;
import com.uu.view.model.StyleManager;
import com.uu.view.model.TrackData;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据块解析类，用于解析数据块为多个图层数据。
 * 
 */
public class DataBlockParser {
    /**
     * One flag per possible section type. The type is read as an unsigned byte, so every value
     * from 0 to 255 is a valid index; a 1 means the section is parsed, 0 means it is skipped.
     */
    private byte[] validTypes = null;

    /**
     * One entry of the section table. type and count come straight from the stream, offset is
     * converted to bytes when read, and size is filled in later by parseBlocks.
     */
    public class BlockHeader {
        short type;

        int offset;

        int count;

        int size;
    };

    /**
     * Text layers built from point or label records; they never go into items.
     */
    public List<TextLayer> overlays = new ArrayList<TextLayer>();

    /**
     * Geometry layers, each with its zIndex set from level.
     */
    public List<RenderLayer> items = new ArrayList<RenderLayer>();

    /**
     * Starts at 0 and is set to 150 only when a textured line layer is built. It is never reset,
     * so every layer and text path layer built afterwards by this instance also gets zIndex 150.
     */
    public short level;

    /**
     * Flags types 1–13, 40, 41, 50–59, 70–83, 90–93, 110 and 200; every other type is skipped
     * while parsing.
     */
    public DataBlockParser() {
        validTypes = new byte[256];

        for (int i = 1; i <= 13; i++) {
            validTypes[i] = 1;
        }
        validTypes[40] = validTypes[41] = 1;

        for (int i = 50; i <= 59; i++) {
            validTypes[i] = 1;
        }

        for (int i = 70; i <= 83; i++) {
            validTypes[i] = 1;
        }

        for (int i = 90; i <= 93; i++) {
            validTypes[i] = 1;
        }

        validTypes[110] = 1;
        validTypes[200] = 1;
    }

    /**
     * Reads the whole block in stream order: the section table, a total length, then each section
     * in table order. A section is either skipped by its computed size or consumed by reading its
     * count records. An IOException ends parsing, and the layers built up to that point stay in
     * items and overlays.
     */
    public final void parseBlocks(DataInputStream in, ByteBlock patterns, TileKey blockId) {
        try {
            List<BlockHeader> layers = readBlockHeaders(in);

            // The total is stored in 2-byte units, like the offsets, so it is doubled to give
            // bytes.
            int sizeAll = in.readUnsignedShort();
            sizeAll = sizeAll * 2;

            // Each section's size is the gap to the next offset, and the last one runs to the
            // total plus 2. For example, offsets 0, 40 and 100 with a stored total of 60 (120
            // bytes) give sizes 40, 60 and 120 − 100 + 2 = 22.
            for (int i = 0; i < layers.size() - 1; i++) {
                layers.get(i).size = layers.get(i + 1).offset
                        - layers.get(i).offset;
            }
            if (!layers.isEmpty()) {
                layers.get(layers.size() - 1).size = sizeAll - layers.get(layers.size() - 1).offset + 2;
            }

            for (BlockHeader block : layers) {
                // Skipped sections rely on size being right, because the next section is read from
                // wherever the stream ends up.
                if (validTypes[block.type] == 0) {
                    in.skipBytes(block.size);
                } else {
                    RecordListReader reader = new RecordListReader();
                    List<LayerItem> records = reader
                            .readRecords(in, block);

                    RenderLayer layer = null;
                    if (records.size() > 0) {
                        // Line sections choose between a flat renderer and a textured line
                        // renderer, depending on whether any matching style resolves to a line
                        // style with more than one entry.
                        if (records.get(0) instanceof FloatPairTable) {
                            boolean useVector = false;
                            List<StyleLayer> styles = DataManager.renderer
                                    .findPolylineStyles(block.type,
                                            blockId.level);
                            // Each style is tested on two lookups, its index and then its count. A
                            // lookup value of -1 is not looked up, and the first line style found
                            // with two or more entries ends the search.
                            for (StyleLayer style : styles) {
                                int index = style.getIndex();
                                if (index != -1) {
                                    TrackData track = StyleManager
                                            .findLineStyle(index);
                                    if (track.entries != null
                                            && track.entries.length > 1) {
                                        useVector = true;
                                        break;
                                    }
                                }

                                int count = style.getCount();
                                if (count == -1) {
                                    continue;
                                }

                                TrackData track = StyleManager
                                        .findLineStyle(count);
                                if (track.entries != null
                                        && track.entries.length > 1) {
                                    useVector = true;
                                    break;
                                }
                            }

                            if (!useVector) {
                                layer = new PolygonRenderer(blockId);
                                ((PolygonRenderer) layer).setData(block.type,
                                        records, styles);
                            } else {
                                // Setting the shared level field here also changes the zIndex of
                                // every later layer from this parser, not just this one.
                                level = 150;
                                layer = new TextureLineRenderer(blockId);
                                layer.zIndex = level;
                                ((TextureLineRenderer) layer).setData(
                                        block.type, records, styles);
                            }
                        } else if (records.get(0) instanceof BytePairTable) {
                            layer = new PolygonLayer(blockId);
                            layer.build(block.type, records);
                        } else if (records.get(0) instanceof ElementRecord) {
                            // Splits the records into three text layers. Records of type 26 go to
                            // a path-following layer. Records whose low 16 bits of id fall in
                            // 49026–49028 or 49030–49032 go to one plain layer, and all others go
                            // to another. For example, an id with low bits 49029 lands in cnNames.
                            List<ElementRecord> lines = new ArrayList<ElementRecord>();
                            List<ElementRecord> hydraNames = new ArrayList<ElementRecord>();
                            List<ElementRecord> cnNames = new ArrayList<ElementRecord>();

                            for (LayerItem e : records) {
                                ElementRecord ele = (ElementRecord) e;
                                if (ele.type == 26) {
                                    lines.add(ele);
                                } else {
                                    boolean isHydraName = (ele.id & 0xFFFF) >= 49026
                                            && (ele.id & 0xFFFF) <= 49028
                                            || (ele.id & 0xFFFF) >= 49030
                                            && (ele.id & 0xFFFF) <= 49032;
                                    if (isHydraName) {
                                        hydraNames.add(ele);
                                    } else {
                                        cnNames.add(ele);
                                    }
                                }
                            }

                            // Only non-empty groups make a layer, so a section can add zero to
                            // three overlays.
                            if (lines.size() > 0) {
                                TextLayer ol = new TextPathLayer(blockId);
                                ol.loadElements(lines, patterns);
                                ol.zIndex = level;
                                overlays.add(ol);
                            }
                            if (hydraNames.size() > 0) {
                                TextLayer ol = new TextLayer(blockId);
                                ol.loadElements(hydraNames, patterns);
                                overlays.add(ol);
                            }
                            if (cnNames.size() > 0) {
                                TextLayer ol = new TextLayer(blockId);
                                ol.loadElements(cnNames, patterns);
                                overlays.add(ol);
                            }
                        }

                        // layer stays null for element sections and for any first record of
                        // another class, so those add nothing to items.
                        if (layer != null) {
                            layer.zIndex = level;
                            items.add(layer);
                        }
                    }
                }
            }
        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
    }

    private List<BlockHeader> readBlockHeaders(DataInputStream in) {
        List<BlockHeader> list = new ArrayList<BlockHeader>();
        try {
            // A single unsigned byte holds the section count, so a block has between 0 and 255
            // sections.
            short recordCount = (short) in.readUnsignedByte();
            for (int i = 0; i < recordCount; i++) {
                BlockHeader block = new BlockHeader();
                try {
                    // Each entry is 5 bytes: a 1-byte type, a 2-byte offset in 2-byte units
                    // (doubled here to bytes) and a 2-byte record count.
                    block.type = (short) in.readUnsignedByte();
                    block.offset = in.readUnsignedShort();
                    block.offset *= 2;
                    block.count = in.readUnsignedShort();
                } catch (IOException e) {
                    // When an entry read fails, the loop goes on and the partly filled header is
                    // still added to the list.
                    SimpleLog.log("sunmap", Log.getStackTraceString(e));
                }
                list.add(block);
            }

            // 判断地址表是否对齐，若未对齐时，多读取一个字节。
            int size = recordCount * 5 + 1;
            // The table takes 1 + 5 × count bytes. For 2 sections that is 11 bytes, which is odd,
            // so one pad byte is read; for 3 sections it is 16 bytes and nothing is read.
            if (size % 2 != 0) {
                in.readByte();
            }
        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
        return list;
    }
}
