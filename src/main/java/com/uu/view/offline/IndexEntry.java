/*
 * One index record of an offline file: zoom level, an inclusive column and row range, block size
 * and data offset, as read by IndexReader, plus the path of the file it came from, set by
 * OfflineIndex.
 */
package com.uu.view.offline;

// 索引实体
class IndexEntry {

    private int zoom;            // 地图级别
    private int left;            // 起始列号
    private int top;             // 起始行号
    private int right;           // 终止列号
    private int bottom;          // 终止行号
    private int offset;          // 数据偏移量

    /**
     * Side length in tiles of the square blocks the range is split into; TileDecoder uses it to
     * find a tile's block and slot.
     */
    private int tileSize;

    /**
     * Path of the cache file holding this entry's data; not part of the stored record.
     */
    private String path;

    final String getPath() {
        return path;
    }

    final void setPath(String value) {
        path = value;
    }

    final int getOffset() {
        return offset;
    }

    final void setOffset(int value) {
        offset = value;
    }

    final int getZoom() {
        return zoom;
    }

    final void setZoom(int value) {
        zoom = value;
    }

    final int getLeft() {
        return left;
    }

    final void setLeft(int value) {
        left = value;
    }

    final int getTop() {
        return top;
    }

    final void setTop(int value) {
        top = value;
    }

    final int getRight() {
        return right;
    }

    final void setRight(int value) {
        right = value;
    }

    final int getBottom() {
        return bottom;
    }

    final void setBottom(int value) {
        bottom = value;
    }

    final int getTileSize() {
        return tileSize;
    }

    final void setTileSize(int value) {
        tileSize = value;
    }
}
