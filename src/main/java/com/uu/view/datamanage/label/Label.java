package com.uu.view.datamanage.label;

import android.graphics.PointF;
import android.graphics.RectF;

import com.uu.view.DrawParams;
import com.uu.view.datamanage.TileKey;
import com.uu.view.model.Marker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A name or icon on the map: its glyphs, its style, and the flags of its record.
 */
public class Label {
    public short type;
    public boolean flagged, wrapped, clipped, showAtLevel1, showAtLevel2, showAtLevel3, showIcons, visible, selected;
    public byte charCount, layoutMode;
    public int renderMode, priority;
    /** offset of the text from the anchor, in pixels */
    public float offsetX, offsetY;
    /** the path of a road name, in tile units */
    public float[] xs, ys;
    public final List<Glyph> glyphs = new ArrayList<Glyph>();
    public Marker style;

    /**
     * The screen boxes the label covers, one a glyph, centred on each glyph's position.
     */
    public List<RectF> computeRects(DrawParams params, TileKey tile) {
        List<RectF> rects = new ArrayList<RectF>();
        for (Glyph glyph : glyphs) {
            PointF at = tile.toScreenPoint(params, new PointF(glyph.offsetX, glyph.offsetY));
            rects.add(new RectF(at.x + offsetX - glyph.width / 2f, at.y + offsetY - glyph.height / 2f,
                    at.x + offsetX + glyph.width / 2f, at.y + offsetY + glyph.height / 2f));
        }
        return rects;
    }

    /**
     * By type, then by priority, highest first.
     */
    public static Comparator<Label> typeOrder = new Comparator<Label>() {
        @Override
        public int compare(Label a, Label b) {
            return a.type != b.type ? a.type - b.type : b.priority - a.priority;
        }
    };
}
