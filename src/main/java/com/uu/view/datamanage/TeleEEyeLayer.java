/*
 * Decodes one tile's record stream into ElementRecords and hands them to an ImageLayer for
 * drawing. The stream starts with categoryCount pairs of kind and count. These are followed, kind
 * by kind, by count records of x byte, y byte, flag byte, speed byte and a trailing short. Kind
 * ids are remapped into values from 4097 up before loadElements. addToView submits the tile to the
 * parse manager, and recycle releases the renderer.
 */
package com.uu.view.datamanage;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.ViewModule;
import com.uu.view.datamanage.label.ElementRecord;
import com.uu.view.datamanage.label.ImageLayer;
import com.uu.view.datamanage.label.TextLayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeleEEyeLayer implements DataLayer {
	public TileKey tileKey;
	public TextLayer renderer;
	
	public TeleEEyeLayer(TileKey tileKey) {
		this.tileKey = tileKey;
	}

	/**
	 * Only levels 0 and 1 qualify.
	 */
	public static boolean isValidLevel(TileKey key) {
		return key.level >= 0 && key.level <= 1;
	}

	public final void parseFeatures(DataInputStream inputStream) {
		
		try {
			// The renderer exists before any read, so recycle can release it even when parsing
			// fails partway.
			renderer = new ImageLayer(tileKey, (byte) 0);
			List<ElementRecord> records = new ArrayList<ElementRecord>();
			
			final int categoryCount = inputStream.readUnsignedShort();
			final short[] kinds = new short[categoryCount];
			final short[] kindCounts = new short[categoryCount];
			
			
			for (int i = 0; i < categoryCount; i++) {
				kinds[i] = (short) inputStream.readUnsignedShort();
				kindCounts[i] = (short) inputStream.readUnsignedShort();
			}
			
			for (int i = 0; i < categoryCount; i++) {
				for (int j = 0; j < kindCounts[i]; j++) {
					ElementRecord record = new ElementRecord();
					
					record.id = kinds[i];
					record.xs = new short[1];
					record.ys = new short[1];
					
					record.xs[0] = (short) inputStream.readUnsignedByte();
					record.ys[0] = (short) inputStream.readUnsignedByte();
					
					byte state = inputStream.readByte();
					
					// Bits 0x80, 0x40 and 0x20 set visible, enabled and locked, and the remaining
					// bits are ignored.
					if ((state & 0x80) != 0) {
						record.visible = true;
					}
					
					if ((state & 0x40) != 0) {
						record.enabled = true;
					}
					
					if ((state & 0x20) != 0) {
						record.locked = true;
					}
						
					// The checks run in order, and every mapped value lies above 15, so a remapped
					// id is never caught by a later range.
					if (record.id > 0 && record.id <= 3) {
						record.id = 4097;
					}
					
					// 电子眼速度处理。
					short speed = (short) (inputStream.readByte() * 5);
					// The speed byte is read for every record so the stream stays aligned, but it
					// is used only for ids 4 to 6. For example, byte 12 gives speed 60 and id 4098
					// + 6 - 2 = 4102.
					if (record.id >= 4 && record.id <= 6) {
						record.id = (short) (4098 + (speed / 10) - 2);
					}
					
					if (record.id >= 7 && record.id <= 8) {
						record.id = 4109;
					}
					
					if (record.id >= 11 && record.id <= 15) {
						record.id = 4110;
					}
					
					record.labelId = record.id;
					// The trailing short is read and discarded to reach the next record.
					inputStream.readUnsignedShort();
					records.add(record);
				}
			}
			
			renderer.loadElements(records, null);
			
		} catch (IOException e) {
			// On a read error, the records collected so far are dropped because loadElements is
			// not reached, and the tile coordinates are logged.
			SimpleLog.log("sunmap", "电子眼数据解析错，blockID：" + tileKey.level + "," + tileKey.column + "," + tileKey.row);
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		}
	}
	
	@Override
	public final String getName() {
		return "TeleEEye";
	}
	
	@Override
	public final void addToView() {
		ViewModule.getInstance().getParseManager().submit(null, (byte) 3, tileKey, tileKey.getBounds(), tileKey.level, ParseManager.LoadState.Local, DataManager.eEyeManager);
	}
	
	@Override
	public final void recycle() {
		if (renderer != null) {
			renderer.release();
		}
	}
}
