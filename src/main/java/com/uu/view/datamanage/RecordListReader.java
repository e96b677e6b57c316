/*
 * Reads a section's records from a tile block stream, picking the record class from a leading tag
 * byte.
 */
package com.uu.view.datamanage;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.datamanage.label.BytePairTable;
import com.uu.view.datamanage.label.ElementRecord;
import com.uu.view.datamanage.label.FloatPairTable;
import com.uu.view.datamanage.label.LayerItem;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图层处理类，依据记录数据解析为图层数据。
 * 
 */
public class RecordListReader {

    /**
     * 读取图层记录数据。
     * @param in -- 输入流。
     * @param block -- 图层信息。
     * @return List<LayerItem> -- 图层记录数据。
     */
    public static List<LayerItem> readRecords(DataInputStream in, DataBlockParser.BlockHeader block) {
        List<LayerItem> list = new ArrayList<LayerItem>();
        try {
            for (int i = 0; i < block.count; i++) {
                short first = (short) in.readByte();
                if (first == 11) {
                    for (int j = 0; j < block.count; j++) {
                        FloatPairTable table = new FloatPairTable();
                        table.read(in);
                        list.add(table);
                    }
                    in.readByte();
                    break;
                }

                else if (first > 0 && first <= 7) {
                    BytePairTable table = new BytePairTable();
                    table.readPairs(in, first);
                    list.add(table);
                }
                
                else if (first >= 21 && first <= 26 || first >= 31 && first <= 34) { // 点、注记
                    ElementRecord ele = new ElementRecord();
                    ele.parse(in, first);
                    list.add(ele);
                } else {
                    SimpleLog.log("sunmap", " 未处理的数据类型");
                }
            }
        } catch (IOException e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
        return list;
    }
}
