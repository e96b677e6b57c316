/*
 * Pairs a rectangle with a line style and writes the vertex indices that draw it as GL line
 * segments. writeIndices assumes the rect owns four consecutive vertices starting at baseIndex. It
 * appends the border and then the requested diagonals, and returns how many indices it wrote so
 * the caller can advance its offset.
 */
package com.uu.view.datamanage.label;

import com.uu.common.geometry.bean.GeoRect;

public class StyledRect {

    private GeoRect rect;
    private LineStyle style;

    public StyledRect(GeoRect rect, LineStyle style) {
        this.rect = new GeoRect(rect);
        this.style = style;
    }

    public final GeoRect getRect() {
        return rect;
    }

    /**
     * Returns 8 for STYLE_NONE, 10 for either slash and 12 for STYLE_CROSS; with baseIndex 4 and
     * STYLE_CROSS it writes 4,5,5,6,6,7,7,4, then 4,6, then 5,7, while the default branch writes
     * nothing and returns 0.
     */
    public final int writeIndices(short[] indices, int offset, int baseIndex) {
        int count = 0;
        int borderStartIndex = baseIndex;
        int leftSlashIndex = baseIndex;
        int rightSlashIndex = baseIndex;
        switch (style) {
            case STYLE_NONE:
                count += writeBorder(indices, offset + count, borderStartIndex);
                break;
            case STYLE_LEFT_SLASH:
                count += writeBorder(indices, offset + count, borderStartIndex);
                count += writeLeftSlash(indices, offset + count, leftSlashIndex);
                break;
            case STYLE_RIGHT_SLASH:
                count += writeBorder(indices, offset + count, borderStartIndex);
                count += writeRightSlash(indices, offset + count, rightSlashIndex);
                break;
            case STYLE_CROSS:
                count += writeBorder(indices, offset + count, borderStartIndex);
                count += writeLeftSlash(indices, offset + count, leftSlashIndex);
                count += writeRightSlash(indices, offset + count, rightSlashIndex);
                break;
            default:
                return 0;
        }
        return count;
    }

    // writes the four edges of the rect as index pairs: 0-1, 1-2, 2-3, 3-0
    private static int writeBorder(short[] indices, int offset, int baseIndex) {
        if (indices != null && offset >= 0) {
            for (int i = 0; i < 8; i++) {
                // Entry i gets (i/2 + i%2) % 4, so i = 0..7 give 0,1,1,2,2,3,3,0; only a negative
                // offset is rejected, so the caller must leave room for 8 entries.
                indices[offset + i] = ((short) (baseIndex + (i / 2 + (i % 2)) % 4));
            }
            return 8;
        } else {
            return 0;
        }
    }

    private static int writeLeftSlash(short[] indices, int offset, int baseIndex) {
        if (indices != null && offset >= 0) {
            // Joins vertices 0 and 2 of the rect, one of its two diagonals.
            indices[offset] = (short) baseIndex;
            indices[offset + 1] = (short) (baseIndex + 2);
            return 2;
        } else {
            return 0;
        }
    }

    private static int writeRightSlash(short[] indices, int offset, int baseIndex) {
        if (indices != null && offset >= 0) {
            // Joins vertices 1 and 3, the other diagonal.
            indices[offset] = (short) (baseIndex + 1);
            indices[offset + 1] = (short) (baseIndex + 3);
            return 2;
        } else {
            return 0;
        }
    }

    public enum LineStyle {
        STYLE_NONE, STYLE_LEFT_SLASH, STYLE_RIGHT_SLASH, STYLE_CROSS
    }
}
