/*
 * Identifies a tile by level, column and row, and converts between that grid, geographic
 * coordinates, in-tile coordinates and screen points. Tile sizes come from LevelManage for each
 * level. Column 0 starts at longitude 184320000 and row 0 at latitude 0. In-tile points span 0 to
 * 255 across and 0 to 215.73 up. Equality and keyComparator use only level, column and row, and
 * ignore flags and offsets.
 */
package com.uu.view.datamanage;

import android.graphics.PointF;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.view.DrawParams;

import java.util.Comparator;

public class TileKey {
	public byte level;
	public int column;
	public int row;
	public int flags;
	
	public float offsetX;
	public float offsetY;
	
	public TileKey() {
		
	}
	
	public TileKey(TileKey key) {
		level = key.level;
		column = key.column;
		row = key.row;
		flags = key.flags;
		
		offsetX = key.offsetX;
		offsetY = key.offsetY;
	}

	/**
	 * For example, level 3, column 12, row 5 gives "3.12.5", and toPrefixedKey("p") gives
	 * "p/3/12/5".
	 */
	public final String toKey() {
		return level + "." + column + "." + row;
	}
	
	public final String toPrefixedKey(String prefix) {
		return prefix + "/" + level + "/" + column + "/" + row;
	}

	public final double originX() {
		return LevelManage.getLevel(level).tileWidth * column + 184320000;
	}
	
	public final double originY() {
		return LevelManage.getLevel(level).tileHeight * row + 0;
	}

	/** 计算左下角,右上角坐标，并返回地理范围 */
	public final GeoRect getBounds() {
		// Origins are truncated to int before the rectangle is built from the tile's width and
		// height.
		int left = (int) originX();
		int bottom = (int) originY();
		return new GeoRect(left, bottom + LevelManage.getLevel(level).tileHeight, left + LevelManage.getLevel(level).tileWidth, bottom);
	}
	
	/** 返回tile 宽度 */
	private int tileWidth() {
		return LevelManage.getLevel(level).tileWidth;
	}
	
	/** 返回tile 高度 */
	private int tileHeight() {
		return LevelManage.getLevel(level).tileHeight;
	}
	
	/** 计算当前级别的基准分辨率 */
	private double baseResolution() {
		return LevelManage.getLevel(level).tileWidth / 2560.0 * GEOHelper.getUnitSize();
	}
	
	/** 当前tile，每个像素表示的距离 */
    public final double pixelSize() {
            return baseResolution() / 255.0;
    }

	/** 缩放比为resolution时, 当前tile每个像素表示的距离 */
	public final double metersAt(double resolution) {
		// Divides by the display resolution and also scales by DataManager.dpi / 2.54.
		return baseResolution() / resolution * DataManager.dpi / 2.54 / 255.0;
	}

    /** 转成子tile坐标 */
	public final PointF toTilePoint(GeoPoint point) {
		PointF out = new PointF();
		// For example, with tileWidth 1000, a longitude 500 past the origin gives x = 127.5.
		out.x = (float) ((point.longitude - originX()) * 255.0 / tileWidth());
		out.y = (float) ((point.latitude - originY()) * 215.73001098632812 / tileHeight());
		return out;
	}

    /** 转成地理坐标
     * @param point 子tile的坐标点
     */
	public final GeoPoint toGeoPoint(PointF point) {
		// Reverses toTilePoint, truncating to int. GeoPoint takes latitude first.
		int longitude = (int) (point.x * tileWidth() / 255.0F + originX());
		int latitude = (int) (point.y * tileHeight() / 215.73001F + originY());
		
		return new GeoPoint(latitude, longitude);
	}

	@Override
	public boolean equals(Object object) {
		
		if(object != null) {
			TileKey key = (TileKey) object;
			return column == key.column && row == key.row && level == key.level;
		} else {
			return false;
		}
	}
	
	public static TileKey fromGeoPoint(DrawParams params, GeoPoint point) {
		TileKey key = new TileKey();
		key.level = params.currentLevel.level;
		
		// A null point leaves column and row at 0.
		if (point != null) {
			// Integer division truncates toward zero, so a point less than one tile west of the
			// origin falls in column 0, not -1.
			key.column = (point.longitude - 184320000) / params.currentLevel.tileWidth;
			key.row = (point.latitude + 0) / params.currentLevel.tileHeight;
		}

		return key;
	}
	
	public static TileKey fromGeoPointAtLevel(byte level, GeoPoint point) {
		TileKey key = new TileKey();
		key.level = level;
		
		key.column = (point.longitude - 184320000) / LevelManage.getLevel(level).tileWidth;
		key.row = (point.latitude + 0) / LevelManage.getLevel(level).tileHeight;
		
		return key;
	}
	
	/** 当前左下角tile的column 与左下角点tile 的column偏差值 */
	public final int columnDelta(DrawParams params) {
		double deltaX = (originX() - params.viewBounds.getLeft()) / (double) tileWidth();
		
		// Fractions are moved away from zero only on the positive side: 2.3 becomes 3, -0.4
		// becomes 0, -1.5 becomes -1, and whole values stay as they are.
		if (deltaX <= -1) {
			return (int) deltaX;
		} else if (deltaX < 0) {
			return 0;
		} else if (deltaX % 1 != 0) {
			return (int) (deltaX + 1);
		}
		
		return (int) deltaX;
	}
	
    /** 当前tile row 与左下角点row的偏差值 */
	public final int rowDelta(DrawParams params) {
		// Uses the same rounding as columnDelta, applied against the view's bottom edge.
		double deltaY = (originY() - params.viewBounds.getBottom()) / tileHeight();
		
		if (deltaY <= -1) {
			return (int) deltaY;
		} else if (deltaY < 0) {
			return 0;
		} else if (deltaY % 1 != 0) {
			return (int) (deltaY + 1);
		}
		
		return (int) deltaY;
	}
	
    /** 转成屏幕坐标 */
	public final PointF toScreenPoint(DrawParams params, PointF point) {
		PointF result = new PointF();
		// Builds the geographic point the same way toGeoPoint does, but with the tile sizes of
		// params.currentLevel.
		GeoPoint geoPoint = new GeoPoint(
				(int) (row * params.currentLevel.tileHeight + 0 + point.y * params.currentLevel.tileHeight / 215.73001F),
				(int) (184320000 + column * params.currentLevel.tileWidth + point.x * params.currentLevel.tileWidth / 255.0F));
		
		params.geoToScreen(geoPoint, result);
		
		return result;
	}
	
	/**
	 * Orders keys by level, then column, then row, all ascending.
	 */
	public static Comparator<TileKey> keyComparator = new Comparator<TileKey>() {
		public int compare(TileKey lhs, final TileKey rhs) {
			return lhs.level > rhs.level ? 1 : lhs.level < rhs.level ? -1 : lhs.column > rhs.column ? 1 : lhs.column < rhs.column ? -1 : lhs.row > rhs.row ? 1 : lhs.row < rhs.row ? -1 : 0;
		}
	};
}
