/*
 * Decodes one layer element from a DataInputStream into public fields, choosing the byte layout by
 * the type code given to parse. Most layouts carry a properties byte whose top three bits set
 * visible, enabled and locked. Most also carry label references, each a doubled 16-bit offset plus
 * an unsigned length, which point into shared style bytes that ImageLayer decodes. Types 23 and 24
 * share readBody, and unknown codes read nothing. An IOException stops decoding and is only
 * logged, leaving the fields partly set.
 */
package com.uu.view.datamanage.label;

import android.util.Log;

import com.uu.common.log.SimpleLog;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 图层元素记录
 */
public class ElementRecord implements LayerItem {
    /**
     * The code given to parse; it selects which of the fields below get filled.
     */
    public short type;

    public boolean visible;
    public boolean enabled;
    public boolean locked;
    /**
     * flagA, flagB and flagC are set only by type 34, from the top three bits of its layout byte.
     */
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;

    public short id;
    /**
     * Number of label strings for types 23, 24, 25 and 34, read as a signed byte.
     */
    public byte count;
    public byte style;

    /**
     * Set by types 31, 33 and 34; ImageLayer adds an anchor glyph only when it is non-zero.
     */
    public short labelId;
    /**
     * anchorX and anchorY are read only for type 32.
     */
    public short anchorX;
    public short anchorY;

    /**
     * offsets[i] and lengths[i] describe label string i; each offset is the stored 16-bit value
     * already doubled.
     */
    public int[] offsets;
    public int[] lengths;
    /**
     * For types other than 26 these hold one point; type 26 stores its vertex list here, and
     * unknown types leave them null.
     */
    public short[] xs;
    public short[] ys;

    /**
     * Filled only by readBody, from an unsigned byte, so it is 0–255.
     */
    public short width;
    /**
     * Read as one signed byte by types 22 through 25.
     */
    public byte extra;

    /**
     * 解析数据输入流中各种类型的图层元素
     * @param stream 数据输入流
     * @param type 图层类型
     */
    public final void parse(DataInputStream stream, short type) {
        // Loop index shared by the loops in cases 25, 26 and 34; only one case runs per call, so
        // it starts at 0 in each.
        int i = 0;
        try {
            // Assigned before the switch, so unknown or failing types still record their code.
            this.type = type;
            switch (type) {
            case 21: {
                short baseX = stream.readShort();
                short baseY = stream.readShort();
                this.id = stream.readShort();
                // read the attributes
                byte properties = stream.readByte();
                // 0x80 sets visible, 0x40 enabled and 0x20 locked; parse only ever sets these to
                // true and never resets them, so a record parsed twice keeps earlier true flags.
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                // read the label string
                this.offsets = new int[1];
                this.lengths = new int[1];
                // The stored value is doubled; 0x0100 becomes offset 512.
                this.offsets[0] = stream.readShort() * 2;
                this.lengths[0] = stream.readUnsignedByte();
                // The byte after each length is read only to move the stream past it.
                stream.readUnsignedByte();
                this.xs = new short[]{baseX};
                this.ys = new short[]{baseY};
                break;
            }
            case 22: {
                short baseX = stream.readShort();
                short baseY = stream.readShort();
                this.id = stream.readShort();
                // read the attributes
                byte properties = stream.readByte();
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                // Type 22 matches type 21 except for this extra byte after the properties.
                this.extra = stream.readByte();
                // read the label string
                this.offsets = new int[1];
                this.lengths = new int[1];
                this.offsets[0] = stream.readShort() * 2;
                this.lengths[0] = stream.readUnsignedByte();
                stream.readUnsignedByte();
                this.xs = new short[1];
                this.ys = new short[1];
                this.xs[0] = baseX;
                this.ys[0] = baseY;
                break;
            }
            case 23:
                readBody(stream);
                break;
            case 24:
                readBody(stream);
                break;
            case 25: {
                short baseX = stream.readShort();
                short baseY = stream.readShort();
                this.id = stream.readShort();
                // read the attributes
                byte properties = stream.readByte();
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                this.extra = stream.readByte();
                // read the label strings
                this.count = stream.readByte();
                this.offsets = new int[count];
                this.lengths = new int[count];
                // i = (byte) i truncates the index to a byte after each step; because count is a
                // signed byte, a positive count is at most 127, so i is unchanged.
                for (; i < count; i++, i = (byte) i) {
                    this.offsets[i] = stream.readShort() * 2;
                    this.lengths[i] = stream.readUnsignedByte();
                    stream.readUnsignedByte();
                }
                this.xs = new short[1];
                this.ys = new short[1];
                this.xs[0] = baseX;
                this.ys[0] = baseY;
                break;
            }
            case 26: {
                this.id = stream.readShort();
                // read the attributes
                byte properties = stream.readByte();
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                // read the label string
                this.offsets = new int[]{stream.readShort() * 2};
                this.lengths = new int[]{stream.readUnsignedByte()};
                stream.readUnsignedByte();
                // read vertexes
                int pointCount = stream.readUnsignedByte();
                this.xs = new short[pointCount];
                this.ys = new short[pointCount];
                for (; i < pointCount; i++) {
                    this.xs[i] = stream.readShort();
                    this.ys[i] = stream.readShort();
                }
                break;
            }
            case 31: {
                // Types 31 to 34 start with an unsigned-byte offset pair instead of signed shorts,
                // so x and y fall in 0–255.
                short offsetX = (short) stream.readUnsignedByte();
                short offsetY = (short) stream.readUnsignedByte();
                // read properties
                byte properties = stream.readByte();
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                // read label id
                this.labelId = stream.readShort();
                // build the glyph
                this.xs = new short[1];
                this.ys = new short[1];
                this.xs[0] = offsetX;
                this.ys[0] = offsetY;
                break;
            }
            case 32: {
                short offsetX = (short) stream.readUnsignedByte();
                short offsetY = (short) stream.readUnsignedByte();
                // read flags
                byte properties = stream.readByte();
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                this.anchorX = stream.readShort();
                this.anchorY = stream.readShort();
                // build the glyph array（构建出glyph数组）
                this.xs = new short[1];
                this.ys = new short[1];
                this.xs[0] = offsetX;
                this.ys[0] = offsetY;
                break;
            }
            case 33: {
                short offsetX = (short) stream.readUnsignedByte();
                short offsetY = (short) stream.readUnsignedByte();
                // read properties
                byte properties = stream.readByte();
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                // read label id
                this.labelId = stream.readShort();
                // skip three values
                stream.readShort();
                stream.readShort();
                stream.readShort();
                // build the glyph
                this.xs = new short[1];
                this.ys = new short[1];
                this.xs[0] = offsetX;
                this.ys[0] = offsetY;
                break;
            }
            case 34: {
                short offsetX = (short) stream.readUnsignedByte();
                short offsetY = (short) stream.readUnsignedByte();
                // read properties
                byte properties = stream.readByte();
                if ((properties & 0x80) != 0) {
                    this.visible = true;
                }
                if ((properties & 0x40) != 0) {
                    this.enabled = true;
                }
                if ((properties & 0x20) != 0) {
                    this.locked = true;
                }
                // read the label id
                this.labelId = stream.readShort();
                // read layout style flags
                byte layoutFlags = stream.readByte();
                // A second flag byte maps 0x80, 0x40 and 0x20 to flagA, flagB and flagC, which
                // ImageLayer copies into showAtLevel1 to showAtLevel3.
                if ((layoutFlags & 0x80) != 0) {
                    this.flagA = true;
                }
                if ((layoutFlags & 0x40) != 0) {
                    this.flagB = true;
                }
                if ((layoutFlags & 0x20) != 0) {
                    this.flagC = true;
                }

                // read the text layout style
                this.style = (byte) (stream.readByte() & 0x7);
                // read the label strings
                this.count = stream.readByte();
                this.offsets = new int[count];
                this.lengths = new int[count];
                for (; i < count; i++, i = (byte) i) {
                    this.offsets[i] = stream.readShort() * 2;
                    this.lengths[i] = stream.readUnsignedByte();
                    // the attributes
                    stream.readUnsignedByte();
                }

                this.xs = new short[1];
                this.ys = new short[1];
                this.xs[0] = offsetX;
                this.ys[0] = offsetY;
                break;
            }
            // Unknown codes consume no bytes and leave every field except type untouched.
            default:
                break;
            }
        } catch (IOException e) {
            // The failure is only logged, so the caller cannot tell a short read from a complete
            // one.
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        }
    }

    /**
     * 分析读入的流数据
     */
    private void readBody(DataInputStream stream) throws IOException {
        // Layout shared by types 23 and 24: base point, id, properties, extra, an unsigned width
        // byte and a skipped byte, then count label references laid out as in type 25.
        short baseX = stream.readShort();
        short baseY = stream.readShort();
        this.id = stream.readShort();
        byte properties = stream.readByte();
        if ((properties & 0x80) != 0) {
            this.visible = true;
        }
        if ((properties & 0x40) != 0) {
            this.enabled = true;
        }
        if ((properties & 0x20) != 0) {
            this.locked = true;
        }

        // read width and other properties
        this.extra = stream.readByte();
        this.width = (short) stream.readUnsignedByte();
        stream.readUnsignedByte();

        // read the label strings
        this.count = stream.readByte();
        this.offsets = new int[count];
        this.lengths = new int[count];
        for (int i = 0; i < count; i++, i = (byte) i) {
            offsets[i] = stream.readShort() * 2;
            lengths[i] = stream.readUnsignedByte();
            stream.readUnsignedByte();
        }

        // set header point
        this.xs = new short[1];
        this.ys = new short[1];
        this.xs[0] = baseX;
        this.ys[0] = baseY;
    }
}
