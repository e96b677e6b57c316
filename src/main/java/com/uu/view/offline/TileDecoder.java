/*
 * Extracts one tile's bytes from an offline file. It walks the file's entry table to total the
 * blocks of all records, finds the tile's block and its slot inside that block from the entry's
 * range and block size, reads the block's position and compressed size from the 8-byte block
 * table, inflates the block with ZlibDecompressor and reads the tile's bytes from it.
 */
package com.uu.view.offline;

import com.uu.common.util.BlockedInputStream;
import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.view.datamanage.TileKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;

// seek the tile data
public class TileDecoder {

	/**
	 * Returns an empty array when the block or slot holds nothing, and null when a stored size is
	 * negative.
	 */
	public static byte[] decode(BlockedInputStream definition, IndexEntry entry, TileKey key) throws IOException {

		// 索引项个数
		int height = definition.readByte();

		// 切片总数
		int parts = 0;

		while (height-- > 0) {
			// 级别，不使用
			definition.readUnsignedByte();
			// 分区粒度
			int granularity = definition.readUnsignedByte();

			int left = definition.readUnsignedShort();
			int top = definition.readUnsignedShort();
			int right = definition.readUnsignedShort();
			int bottom = definition.readUnsignedShort();

			// 偏移量，不使用
			definition.readInt();

			// Columns 0 to 63 and rows 0 to 31 with granularity 16 give 64 / 16 = 4, then 4 * 32 /
			// 16 = 8 blocks.
			int dLat = (right - left + 1) / granularity;
			dLat = dLat * (bottom - top + 1) / granularity;

			// dLat也就是该索引项的切片个数
			parts = parts + dLat;

		}

		int level = entry.getTileSize(); // 分块边长
		int width = entry.getRight() - entry.getLeft() + 1;// 一排总共有多少个切片

		// 该切片在当前索引项中的列偏移
		int left = key.column - entry.getLeft();
		// 该切片在当前索引项中的行偏移
		int top = key.row - entry.getTop();

		// Width 64, block size 16 and tile offset column 37, row 20 give 4 blocks per row, block
		// column 2, block (20/16)*4 + 2 = 6 and slot (20%16)*16 + 37%16 = 69.
		int right = (width / level);
		int bottom = (left / level);

		// 该切片所属的块在本索引项中的序号
		int head = (top / level) * right + bottom;

		int lower = (top % level) * level;

		// 该切片在块内的序号
		int tail = (left % level) + lower;

		TwoTuple<Integer, Integer> tuple = Tuple.of(head, tail);

		definition.seek(entry.getOffset());

		definition.seek((tuple.first) * 8);

		int target = definition.readInt();
		int size = definition.readInt();

		// A zero size marks a block with no data.
		if (size == 0) {
			return new byte[] {};
		}

		else if (size > 0) {
			// seek 跳过剩余的块索引
			definition.seek((parts - tuple.first - 1) * 8 - entry.getOffset());

			// seek 移动偏移量
			definition.seek(target);

			byte[] b = new byte[size];
			definition.read(b);
			b = ZlibDecompressor.inflate(b);

			ByteArrayInputStream data = new ByteArrayInputStream(b);
			BlockedInputStream stream = new BlockedInputStream(data);

			try {
				// 块内数据区的起始位置
				int offset = level * level * 2;
				int counter = tail;
				// Each earlier slot moves offset: a negative value moves it back two bytes, any
				// other adds val * 2 - 2; the tile's own value, read next, is its length in
				// two-byte units.
				while (counter-- > 0) {
					short val = stream.readShort();
					if (val < 0) {
						offset -= 2;
					} else {
						offset = offset + val * 2 - 2;
					}
				}

				int quantity = stream.readShort() * 2;
				int index = (offset - 2);

				// A negative length falls through to null.
				if (quantity == 0) {
					return new byte[] {};
				} else if (quantity > 0) {
					stream.seek(index);
					byte[] b1 = new byte[quantity];
					stream.read(b1);
					return b1;
				}
			} finally {
				stream.close();
			}
		}

		return null;
	}

}
