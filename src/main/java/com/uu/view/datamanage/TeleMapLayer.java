/*
 * Holds one map tile and parses its binary payload. load reads a count-prefixed table of section
 * records, then a shared style table, then one block per record. It keeps only the blocks that
 * produce items or overlays. Each DataBlockParser receives the style table and this tile's key, so
 * it can resolve references into the shared bytes. addToView submits the tile to the ParseManager
 * as a local load, recycle releases the items of every kept section, and ORDER sorts tiles by
 * level, then column, then row.
 */
package com.uu.view.datamanage;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.ViewModule;
import com.uu.view.datamanage.label.ByteBlock;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 代表电子地图的分块对象
 *
 */
public class TeleMapLayer implements DataLayer {
    /** 当前地图所处位置 */
    public TileKey source = new TileKey();
    
    /** 从分块数据中解析出的各部分 */
    public List<DataBlockParser> sections = new ArrayList<DataBlockParser>();
    
    /** 分块中的共享数据（标签文字等） */
    public ByteBlock styleTable = null;

    /**
     * @param source 当前地图所处电子地图的位置，由行，列，层级三个要素描述
     */
    public TeleMapLayer(TileKey source) {
        this.source = source;
    }

    /**
     * 地图是否可见
     */
    public static boolean isVisible() {
        return true;
    }

    /**
     * 从指定输入流中读出数据, 对读入的数据进行解析
     */
    public final void load(DataInputStream stream) {
        // An IOException anywhere stops parsing and is only logged, so sections may hold just the
        // blocks read before the failure.
        try {
            /** read section records */
            List<TileRecord> sectionRecords = readRecords(stream);

            /** read style table */
            styleTable = new ByteBlock();
            // The style table must be read before the blocks, because every section parser is
            // handed it.
            styleTable.readBlock(stream);

            /** read blocks */
            for (int i = 0; i < sectionRecords.size(); i++) {
                DataBlockParser section = new DataBlockParser();
                // Only each record's kind is used here; startOffset and endOffset are not
                // consulted, so blocks are parsed in stream order.
                section.level = sectionRecords.get(i).kind;
                section.parseBlocks(stream, styleTable, source);
                // Empty sections are dropped, so sections can end up shorter than sectionRecords.
                if (section.items.size() > 0 || section.overlays.size() > 0){
                    sections.add(section);
                }
            }
            /** 这里有2 bytes 未知意义数据 */
            stream.readByte();
            stream.readByte();
        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
    }
    
    /**
     * 读取记录信息
     */
    private List<TileRecord> readRecords(DataInputStream stream){
        List<TileRecord> layerRecords = new ArrayList<TileRecord>();
        try {
            // The count is one unsigned byte (0–255); a count of 0 yields an empty list, so load
            // parses no blocks.
            short count = (short) stream.readUnsignedByte();

            for (int i = 0; i < count; i++) {
                TileRecord record = new TileRecord();
                try {
                    // Both offsets are stored as 16-bit values and doubled; a raw 0x0010 becomes
                    // 32.
                    record.startOffset = stream.readUnsignedShort() * 2;
                    record.endOffset = stream.readUnsignedShort() * 2;
                    record.kind = (short) stream.readByte();
                } catch (IOException e) {
                    SimpleLog.log("sunmap", Log.getStackTraceString(e));
                }
                
                layerRecords.add(record);
            }
            // The table is 1 count byte plus 5 bytes per record, and an odd total is followed by
            // one pad byte. For example, 2 records take 11 bytes, so one byte is skipped; 3
            // records take 16 bytes, so none is skipped.
            if ((layerRecords.size() * 5 + 1) % 2 != 0) {
                stream.readByte();
            }
        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
        
        return layerRecords;
    }
    
    /**
     * 获得当前类的名称
     */
    @Override
    public final String getName() {
        return "TeleMap";
    }
    
    /**
     * 添加到View中
     */
    @Override
    public final void addToView() {
        ViewModule module = ViewModule.getInstance();
        module.getParseManager().submit(null, (byte) 2, source, source.getBounds(),
                source.level, ParseManager.LoadState.Local, DataManager.mapDownload);
    }

    /**
     * 回收资源
     */
    @Override
    public final void recycle() {
        // Only the items are released; overlays and the sections list itself are left in place.
        for (int i = 0, len1 = sections.size(); i < len1; i++) {
            DataBlockParser section = sections.get(i);
            for (int j = 0, len2 = section.items.size(); j < len2; j++) {
                section.items.get(j).release();
            }
        }
    }

    /**
     * 图层记录
     */
    public class TileRecord implements Serializable {
        int startOffset; //起始索引
        int endOffset; //末尾索引
        short kind; //类别
    }
    
    /**
     * 按level绘制顺序
     */
    public static Comparator<TeleMapLayer> ORDER = new Comparator<TeleMapLayer>() {
        // Returns -1, 0 or 1, comparing level first, then column, then row; with equal levels and
        // columns 3 and 5, the result is -1 whatever the rows are.
        public int compare(TeleMapLayer first, TeleMapLayer second) {
            int d = 1;
            if (first.source.level <= second.source.level) {
                if (first.source.level < second.source.level) {
                    d = -1;
                } else if (first.source.column <= second.source.column) {
                    if (first.source.column < second.source.column) {
                        d = -1;
                    } else if (first.source.row <= second.source.row) {
                        if (first.source.row < second.source.row) {
                            d = -1;
                        } else {
                            d = 0;
                        }
                    }
                }
            }
            return d;
        }
    };
}
