package com.uu.view.datamanage.label;

/**
 * One drawn piece of a label: its anchor, or one character of a road name. Its position and
 * angle are in tile units; its text (or its label's icon) is drawn into the layer's atlas.
 */
public class Glyph {
    public float offsetX;
    public float offsetY;
    public float angle;
    /** the label id for an anchor, -1 for an overlay anchor, 0 for a character */
    public short kind;
    public String text;
    /** where its text starts in the tile's string table */
    public int glyphOffset;

    // its box in the atlas, in pixels
    int atlasX, atlasY, width, height;
}
