package com.uu.view.datamanage.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.uu.common.util.BufferHelper;
import com.uu.view.DrawParams;
import com.uu.view.datamanage.DataManager;
import com.uu.view.datamanage.LevelManage;
import com.uu.view.datamanage.TileKey;
import com.uu.view.shader.TextureProgram;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tile's names and icons. Each label's glyphs are laid out in one texture atlas; each glyph is
 * drawn as a quad of 4 vertices at its anchor (offsets, in tile units) spread by its corners
 * (quads, in pixels), 2 floats a vertex.
 */
public class TextLayer extends RenderLayer {

    public enum TextureState {
        NONE, TEXTURE_DONE
    }

    private static final int ATLAS_WIDTH = 512;

    public boolean useArgb8888;
    public List<Label> labels = new ArrayList<Label>();
    public int vertexCount;
    public int textureWidth;
    public int textureHeight;
    public int writeIndex;
    public float scale;
    public FloatBuffer texCoords;
    public FloatBuffer offsets;
    public FloatBuffer quads;
    public TextureState textureState = TextureState.NONE;

    private int textureId;
    private int loadCount = -1;

    public TextLayer(TileKey source) {
        super(source);
    }

    /**
     * Makes a label of each record, styles them for this tile's level and lays them out.
     */
    public void loadElements(List<ElementRecord> records, ByteBlock strings) {
        List<Label> created = new ArrayList<Label>();
        for (ElementRecord record : records) {
            Label label = createLabel(record, strings);
            if (label != null) {
                created.add(label);
            }
        }
        try {
            assignStyles(created, LevelManage.getLevels(source.level));
        } catch (IOException e) {
            Log.e(TextLayer.class.getSimpleName(), "can't style the labels", e);
        }
        labels = created;
        Collections.sort(labels, Label.typeOrder);
        reverseRtlText();
        vertexCount = countGlyphs(labels);
        int[] size = layoutAtlas(labels);
        textureWidth = size[0];
        textureHeight = size[1];
        rebuildBuffers();
    }

    /**
     * A point label: one anchor glyph at the record's point, with its first text.
     */
    protected Label createLabel(ElementRecord record, ByteBlock strings) {
        Label label = new Label();
        label.type = record.labelId != 0 ? record.labelId : record.id;
        label.flagged = record.visible;
        label.wrapped = record.enabled;
        label.clipped = record.locked;
        label.showAtLevel1 = record.flagA;
        label.showAtLevel2 = record.flagB;
        label.showAtLevel3 = record.flagC;
        label.charCount = record.count;
        label.layoutMode = record.style;
        Glyph anchor = new Glyph();
        anchor.kind = label.type;
        anchor.offsetX = record.xs[0];
        anchor.offsetY = record.ys[0] * 0.846F;
        if (strings != null && strings.data != null && record.offsets != null && record.offsets.length > 0) {
            try {
                anchor.text = new String(strings.data, record.offsets[0], record.lengths[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        label.glyphs.add(anchor);
        return label;
    }

    /**
     * Each label gets the point style of its type at the largest scale its tile level is drawn
     * at, with that style's icon shown.
     */
    protected void assignStyles(List<Label> labels, int[] levels) throws IOException {
        for (Label label : labels) {
            label.style = DataManager.renderer.findPointStyle(label.type, levels[levels.length - 1]);
            label.showIcons = label.style.icon != null;
        }
    }

    // Right-to-left text is stored in reading order; it is drawn reversed.
    public final void reverseRtlText() {
        for (Label label : labels) {
            for (Glyph glyph : label.glyphs) {
                if (glyph.text != null && isRtl(glyph.text)) {
                    glyph.text = new StringBuilder(glyph.text).reverse().toString();
                }
            }
        }
    }

    private static boolean isRtl(String text) {
        for (int i = 0; i < text.length(); i++) {
            byte direction = Character.getDirectionality(text.charAt(i));
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
        }
        return false;
    }

    // four vertices a glyph
    public final int countGlyphs(List<Label> labels) {
        int count = 0;
        for (Label label : labels) {
            count += label.glyphs.size() * 4;
        }
        return count;
    }

    private static Paint textPaint(Label label) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(label.style != null && label.style.scale > 0 ? label.style.scale : 14 * DataManager.density * 2);
        paint.setColor(label.style != null && label.style.color != null ? label.style.color.toArgb() : 0xff333333);
        return paint;
    }

    // an anchor's icon, if it shows one
    private static Bitmap iconOf(Label label, Glyph glyph) {
        return glyph.kind != 0 && label.showIcons && label.style != null ? label.style.icon : null;
    }

    /**
     * Places each glyph's box (its icon above its text) in rows of an atlas ATLAS_WIDTH wide;
     * returns the atlas size {width, height}, a power of two high.
     */
    public final int[] layoutAtlas(List<Label> labels) {
        int x = 0, y = 0, rowHeight = 0;
        for (Label label : labels) {
            Paint paint = textPaint(label);
            for (Glyph glyph : label.glyphs) {
                Bitmap icon = iconOf(label, glyph);
                int textWidth = glyph.text == null ? 0 : (int) Math.ceil(paint.measureText(glyph.text));
                int textHeight = glyph.text == null ? 0 : (int) Math.ceil(paint.getFontSpacing());
                glyph.width = Math.min(ATLAS_WIDTH, Math.max(textWidth, icon == null ? 0 : icon.getWidth()));
                glyph.height = textHeight + (icon == null ? 0 : icon.getHeight());
                if (x + glyph.width > ATLAS_WIDTH) {
                    x = 0;
                    y += rowHeight;
                    rowHeight = 0;
                }
                glyph.atlasX = x;
                glyph.atlasY = y;
                x += glyph.width;
                rowHeight = Math.max(rowHeight, glyph.height);
            }
        }
        int height = y + rowHeight;
        if (height == 0) {
            return new int[]{0, 0};
        }
        return new int[]{ATLAS_WIDTH, Integer.highestOneBit(height - 1) << 1};
    }

    /**
     * Draws the glyphs into the atlas and uploads it as the layer's texture; returns each
     * vertex's texture coordinates, or null when there is nothing to draw.
     */
    public final float[] renderAtlas(List<Label> labels, int vertexCount) {
        if (textureWidth == 0 || textureHeight == 0) {
            return null;
        }
        Bitmap atlas = Bitmap.createBitmap(textureWidth, textureHeight, useArgb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(atlas);
        float[] coords = new float[vertexCount * 2];
        int at = 0;
        for (Label label : labels) {
            Paint paint = textPaint(label);
            for (Glyph glyph : label.glyphs) {
                Bitmap icon = iconOf(label, glyph);
                int top = glyph.atlasY;
                if (icon != null) {
                    canvas.drawBitmap(icon, glyph.atlasX + (glyph.width - icon.getWidth()) / 2f, top, null);
                    top += icon.getHeight();
                }
                if (glyph.text != null) {
                    canvas.drawText(glyph.text, glyph.atlasX, top - paint.ascent(), paint);
                }
                float u0 = glyph.atlasX / (float) textureWidth, u1 = (glyph.atlasX + glyph.width) / (float) textureWidth;
                float v0 = glyph.atlasY / (float) textureHeight, v1 = (glyph.atlasY + glyph.height) / (float) textureHeight;
                float[] corners = {u0, v1, u1, v1, u0, v0, u1, v0};
                at = appendFloats(at, coords, corners);
            }
        }
        int[] ids = {textureId};
        if (textureId == 0) {
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlas, 0);
        atlas.recycle();
        return coords;
    }

    /**
     * Each glyph's 4 vertices: its anchor (offsets) and its corners around it, turned by its angle
     * and moved by its label's offset (quads), in the order left-bottom, right-bottom, left-top,
     * right-top.
     */
    public final void rebuildBuffers() {
        float[] anchors = new float[vertexCount * 2];
        float[] corners = new float[vertexCount * 2];
        int a = 0, c = 0;
        for (Label label : labels) {
            for (Glyph glyph : label.glyphs) {
                float w = glyph.width / 2f, h = glyph.height / 2f;
                float cos = (float) Math.cos(glyph.angle), sin = (float) Math.sin(glyph.angle);
                float[] box = {-w, -h, w, -h, -w, h, w, h};
                for (int i = 0; i < 8; i += 2) {
                    anchors[a++] = glyph.offsetX;
                    anchors[a++] = glyph.offsetY;
                    corners[c++] = box[i] * cos - box[i + 1] * sin + label.offsetX;
                    corners[c++] = box[i] * sin + box[i + 1] * cos - label.offsetY;
                }
            }
        }
        offsets = BufferHelper.toFloatBuffer(anchors, offsets);
        quads = BufferHelper.toFloatBuffer(corners, quads);
    }

    public final int appendFloats(int offset, float[] dst, float[] src) {
        System.arraycopy(src, 0, dst, offset, src.length);
        return offset + src.length;
    }

    /**
     * Draws the glyphs with the texture program, rendering the atlas first when it is not yet a
     * texture of this GL context.
     */
    public void drawLabels(DrawParams params) {
        if (vertexCount == 0) {
            return;
        }
        if (textureState != TextureState.TEXTURE_DONE || loadCount != DataManager.loadCount) {
            textureId = loadCount == DataManager.loadCount ? textureId : 0;
            float[] coords = renderAtlas(labels, vertexCount);
            if (coords == null) {
                return;
            }
            texCoords = BufferHelper.toFloatBuffer(coords, texCoords);
            textureState = TextureState.TEXTURE_DONE;
            loadCount = DataManager.loadCount;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(params.textureShader.styleHandle, TextureProgram.TextureType.textureType);
        GLES20.glUniform1f(params.textureShader.scaleHandle, 1);
        GLES20.glVertexAttribPointer(params.textureShader.positionHandle, 2, GLES20.GL_FLOAT, false, 8, offsets);
        GLES20.glVertexAttribPointer(params.textureShader.offsetHandle, 2, GLES20.GL_FLOAT, false, 8, quads);
        GLES20.glVertexAttribPointer(params.textureShader.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        for (int i = 0; i < vertexCount; i += 4) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, 4);
        }
    }

    // The texture goes with the GL context; the layer only forgets it.
    @Override
    public void release() {
        textureState = TextureState.NONE;
        textureId = 0;
    }
}
