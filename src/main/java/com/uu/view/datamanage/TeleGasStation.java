/*
 * Gas station points for one tile as a DataLayer. loadData reads a length-prefixed text blob, then
 * a group table, then fixed-size point records, and builds an ImageLayer from them. addToView does
 * not draw directly: it submits the tile to the ParseManager with gasStationManager as the
 * callback, which encodes the bytes later. recycle frees the image layer.
 */
package com.uu.view.datamanage;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.ViewModule;
import com.uu.view.datamanage.label.ByteBlock;
import com.uu.view.datamanage.label.ElementRecord;
import com.uu.view.datamanage.label.ImageLayer;
import com.uu.view.datamanage.label.TextLayer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeleGasStation implements DataLayer {
    /**
     * Tile this layer belongs to; used in the parse request and in error logs.
     */
    public TileKey block;

    public TextLayer loader;

    public TeleGasStation(TileKey blockId) {
        block = blockId;
    }

    @Override
    public final String getName() {
        // Fixed name, so a cache cell keeps at most one gas station layer.
        return "TeleGasStation";
    }

    /**
     * Reads the text blob, the group table and then the point records, in that order. Any
     * IOException is logged with the tile's level, column and row. loader is created first, so
     * after a failure it exists but holds no elements, and recycle can still release it.
     */
    public final void loadData(DataInputStream in) {
        try {
            loader = new ImageLayer(block);
            
            List<ElementRecord> records = new ArrayList<ElementRecord>();
            
            // 读取文本信息
            int size1 = in.readInt();
            // A negative length or one longer than the bytes still available is rejected before
            // any array is allocated.
            if (size1 < 0) {
                throw new IOException("invalid text size: " + size1);
            }
            if (size1 > in.available()) {
                throw new EOFException("text size exceeds data: " + size1);
            }
            byte[] data = new byte[size1];
            in.readFully(data);

            ByteBlock texts = new ByteBlock();
            texts.setData(data);

            // Each group table entry is a 4-byte offset and a 2-byte record count. Only the counts
            // decide how many records follow.
            int count = in.readUnsignedShort();
            int[] offsets = new int[count];
            short[] lengths = new short[count];
            for (int i = 0; i < count; i++) {
                offsets[i] = in.readInt();
                lengths[i] = (short) in.readUnsignedShort();
            }

            for (int i = 0; i < count; i++) {
                // Each record is 12 bytes: x byte, y byte, 2-byte id, 4-byte text offset and
                // 4-byte text length. Group counts of 3 and 2 mean 5 records, or 60 bytes.
                for (int j = 0; j < lengths[i]; j++) {
                    ElementRecord ele = new ElementRecord();
                    ele.xs = new short[1];
                    ele.ys = new short[1];
                    ele.xs[0] = (short) in.readUnsignedByte();
                    ele.ys[0] = (short) in.readUnsignedByte();
                    short id = in.readShort();
                    // Ids 8001–8005 map to 4113–4117 and 8007–8009 to 4118–4120; any other id,
                    // 8006 included, maps to 4112.
                    if (id == 8001) {
                        ele.id = 4113;
                    } else if (id == 8002) {
                        ele.id = 4114;
                    } else if (id == 8003) {
                        ele.id = 4115;
                    } else if (id == 8004) {
                        ele.id = 4116;
                    } else if (id == 8005) {
                        ele.id = 4117;
                    } else if (id == 8007) {
                        ele.id = 4118;
                    } else if (id == 8008) {
                        ele.id = 4119;
                    } else if (id == 8009) {
                        ele.id = 4120;
                    } else {
                        ele.id = 4112;
                    }
                    ele.labelId = ele.id;

                    ele.offsets = new int[1];
                    ele.offsets[0] = in.readInt();
                    ele.lengths = new int[1];
                    ele.lengths[0] = in.readInt();
                    
                    records.add(ele);
                }
            }
            // An odd text length means one pad byte at the end of the data, read after the
            // records; for example size1 = 101.
            if (size1 % 2 != 0) {
                in.readUnsignedByte();
            }

            loader.loadElements(records, texts);
        } catch (IOException e) {
            SimpleLog.log("sunmap", "GasStation，blockID：" + block.level + ","
                    + block.column + "," + block.row);
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
    }

    @Override
    public final void addToView() {
        // Passes null data, so the parse worker asks gasStationManager to encode the bytes for
        // this block. Type 4 with the block as key lets repeat requests merge into one task.
        ViewModule
                .getInstance()
                .getParseManager()
                .submit(null, (byte) 4, block, block.getBounds(), block.level,
                        ParseManager.LoadState.Local, DataManager.gasStationManager);
    }

    @Override
    public final void recycle() {
        if (loader != null) {
            loader.release();
        }
    }
    
    public static boolean isGasStationBlock(TileKey key) {
        // Only tiles at levels 0 through 3 carry gas station data.
        return key.level >= 0 && key.level <= 3;
    }
}
