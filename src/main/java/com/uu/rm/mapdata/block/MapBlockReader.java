/*
 * Parses one map data block from a stream into link and shape records for the block at the given
 * index. read takes the sections in a fixed order: a header, fixed 11-byte link records,
 * variable-length shape records, then one node coordinate list per link. Shape point flags place
 * each point in the origin block or one of its eight neighbours. A running byte offset stamps each
 * shape's position. A final pass finds each link's start and end shapes by binary search on that
 * offset. The lists and the offset are never reset, so a second call appends to the same lists and
 * keeps counting.
 */
package com.uu.rm.mapdata.block;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.rm.cache.BlockIndex;
import com.uu.rm.cache.PathSegments;
import com.uu.rm.cache.RouteLink;
import com.uu.rm.mapdata.block.ShapeRecord.SortKey;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 负责对数据块的读取，以及对link和shape头信息的读取
 */
public class MapBlockReader {
    /**
     * Filled in stream order, so the i-th entry is the link whose key ends in i; the node pass and
     * the resolve pass index it by that same i.
     */
    public List<LinkRecord> links = new ArrayList<LinkRecord>();
    /**
     * Appended with strictly growing offsets, which keeps the list sorted by offset as the binary
     * search with byOffset requires.
     */
    List<ShapeRecord> shapes = new ArrayList<ShapeRecord>();
    List<Object> reserved = new ArrayList<Object>();
    /**
     * Running byte position used to stamp each shape and to test link.firstShape; counting starts
     * at 20 once the header is consumed.
     */
    private int offset = 0;// 当前位置
    /**
     * Block coordinates that shape point flags are relative to; the BlockIndex values are narrowed
     * to short.
     */
    short originX;// 相当于xIndex
    short originY;//yIndex

    public MapBlockReader(BlockIndex i) {
        this.originX = (short) i.xIndex;
        this.originY = (short) i.yIndex;
    }

    /**
     * 把当前数据块(DIS)里面的信息转换为 link , shape
     */
    public final void read(DataInputStream ds) {
        LinkRecord link;
        ShapeRecord shape;
        int i, j, counts;
        SortKey key;
        int linkOffset, shapeOffset;
        long tileIndex, linkIndex;
        try {
            // The first int goes into the high 32 bits so each link key is the tile base plus the
            // link's position, e.g. int 5 and link 2 give 5 × 2^32 + 2.
            tileIndex = (long) ds.readInt() << 32;//4字节
            // Both counts are unsigned, 0 to 65535; a count of 0 skips the matching loop entirely.
            linkOffset = ds.readUnsignedShort();//2字节，links数目
            shapeOffset = ds.readUnsignedShort();//2字节，shape数目
            ds.readByte();//1字节，不知作用
            // The header is counted as 20 bytes here, so every later shape offset is measured from
            // that base.
            offset += 20;
			//读取link
            for (i = 0; i < linkOffset; i++) {
                link = new LinkRecord();
                link.info = new RouteLink();
                link.firstShape = ds.readUnsignedShort();
                link.startNode = ds.readUnsignedShort();
                link.endNode = ds.readUnsignedShort();
                link.info.flags = ds.readInt();
                link.info.levelBits = ds.readByte();// 11字节
                linkIndex = tileIndex + i;
                link.info.key = linkIndex;
                links.add(link);
            }
            offset += linkOffset * 11;
          //读取shape
            for (i = 0; i < shapeOffset; i++) {
                shape = new ShapeRecord();
                shape.shape = new PathSegments();
                shape.heading = ds.readShort();// 2字节
                // This is the shape's start position, the value a link's startNode or endNode must
                // equal for the resolve pass to find it.
                shape.offset = offset;// 当前偏移
                offset += 2;
                // The three counts are unsigned bytes, so they are masked to 0 to 255 wherever they
                // are used.
                shape.pointCount = ds.readByte();// 记录形状点的个数
                offset += 1;
                shape.pairCount = ds.readByte();
                offset += 1;
                shape.extraCount = ds.readByte();
                offset += 1;
                // The unsigned point count sizes all three arrays; a count of 0 gives empty arrays
                // and skips the point loop.
                shape.shape.segmentIndexes = new short[shape.pointCount & 0xff];
                shape.shape.blockX = new short[shape.pointCount & 0xff];
                shape.shape.blockY = new short[shape.pointCount & 0xff];

                for (j = 0; j < (shape.pointCount & 0xff); j++) {
                    // The low four bits choose which of the nine blocks around the origin holds
                    // the point; any nonzero value marks the shape closed.
                    int flags = ds.readShort() & 0x000f;// 取低四位
                    if (flags != 0) {
                        shape.shape.closed = true;
                    }
                    // Cases 1 to 8 go round the origin block: 1 is (0,+1), 2 (+1,+1), 3 (+1,0), 4
                    // (+1,−1), 5 (0,−1), 6 (−1,−1), 7 (−1,0), 8 (−1,+1). Values 9 to 15 leave both
                    // coordinates at the array default of 0.
                    switch (flags) {
                        case 0:
                            shape.shape.blockX[j] = this.originX;// originX由BlockIndex传入
                            shape.shape.blockY[j] = this.originY;
                            break;
                        case 1:
                            shape.shape.blockX[j] = this.originX;
                            shape.shape.blockY[j] = (short) (this.originY + 1);
                            break;
                        case 2:
                            shape.shape.blockX[j] = (short) (this.originX + 1);
                            shape.shape.blockY[j] = (short) (this.originY + 1);
                            break;
                        case 3:
                            shape.shape.blockX[j] = (short) (this.originX + 1);
                            shape.shape.blockY[j] = this.originY;
                            break;
                        case 4:
                            shape.shape.blockX[j] = (short) (this.originX + 1);
                            shape.shape.blockY[j] = (short) (this.originY - 1);
                            break;
                        case 5:
                            shape.shape.blockX[j] = this.originX;
                            shape.shape.blockY[j] = (short) (this.originY - 1);
                            break;
                        case 6:
                            shape.shape.blockX[j] = (short) (this.originX - 1);
                            shape.shape.blockY[j] = (short) (this.originY - 1);
                            break;
                        case 7:
                            shape.shape.blockX[j] = (short) (this.originX - 1);
                            shape.shape.blockY[j] = this.originY;
                            break;
                        case 8:
                            shape.shape.blockX[j] = (short) (this.originX - 1);
                            shape.shape.blockY[j] = (short) (this.originY + 1);
                            break;
                        default:
                            break;
                    }
                    // Each point takes 4 bytes: the flag short and this segment index short.
                    shape.shape.segmentIndexes[j] = ds.readShort();
                }
                offset += (shape.pointCount & 0xff) * 4;
                // 跳过成对记录，每对4字节
                {
                    // Pair and extra records are read only to keep the stream aligned; their
                    // values are discarded.
                    int k = shape.pairCount & 0xff;
                    for (j = 0; j < k; j++) {
                        ds.readShort();
                        ds.readShort();
                    }
                }
                offset += (shape.pairCount & 0xff) * 4;
                {
                    int k = shape.extraCount & 0xff;
                    for (j = 0; j < k; j++) {
                        ds.readShort();
                    }
                }
                offset += (shape.extraCount & 0xff) * 2;

                // Closed shapes have their points reordered by segment index, then blockX, then
                // blockY. Packing the three values into one key keeps the parallel arrays aligned
                // while sorting.
                if (shape.shape.closed) {
                    List<SortKey> sorting = new ArrayList<SortKey>();
                    for (j = 0; j < shape.shape.blockX.length; j++) {
                        key = new SortKey();
                        key.primary = shape.shape.segmentIndexes[j];
                        key.secondary = shape.shape.blockX[j];
                        key.tertiary = shape.shape.blockY[j];
                        sorting.add(key);
                    }
                    Collections.sort(sorting, SortKey.byKey);
                    for (j = 0; j < sorting.size(); j++) {
                        key = sorting.get(j);
                        shape.shape.segmentIndexes[j] = key.primary;
                        shape.shape.blockX[j] = key.secondary;
                        shape.shape.blockY[j] = key.tertiary;
                    }
                }

                shapes.add(shape);
            }

			//读Node
            for (i = 0; i < linkOffset; i++) {
                link = links.get(i);
                counts = ds.readUnsignedShort();//2字节，link形状点数
                link.info.xs = new float[counts];
                link.info.ys = new float[counts];
				// 读取link关联的的node坐标数据
                for (j = 0; j < counts; j++) {
                    int x = ds.readUnsignedByte();
                    int y = ds.readUnsignedByte();
                    // this.offset does not change inside this loop, so the test gives the same
                    // answer for every point of a link. On a mismatch the coordinates stay 0 and
                    // the message is logged once per point.
                    if (link.firstShape == this.offset) {// node信息的偏移（this.offset）是否就是第一条shape信息的偏移
                        link.info.xs[j] = x;
                        link.info.ys[j] = y;
                    } else {
                        SimpleLog.log("sunmap", "link记录和形状记录顺序不一致。");
                    }
                }
                // Skips past the 2-byte count and two bytes per point, so a link with 3 points
                // moves the offset by 8.
                offset += counts * 2 + 2;
            }
            // One reusable probe record carries the offset being searched for.
            shape = new ShapeRecord();
            for (i = 0; i < linkOffset; i++) {
                link = links.get(i);
                shape.offset = link.startNode;
                // When no shape starts exactly at this offset, binarySearch returns a negative
                // index. The get that follows then throws an unchecked exception, which the
                // IOException handler does not catch.
                j = Collections.binarySearch(shapes, shape, ShapeRecord.byOffset);
                link.info.startNode = shapes.get(j).shape;
                shape.offset = link.endNode;
                j = Collections.binarySearch(shapes, shape, ShapeRecord.byOffset);
                link.info.endNode = shapes.get(j).shape;
            }
        } catch (IOException e) {
            // A read failure is only logged; links and shapes keep whatever was parsed before it.
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
    }

}
