/*
 * Builds one label per OverlayItem. Each label gets a Marker made from the item's icon and a
 * single anchor glyph at the item's position, angle and priority. The labels are then run through
 * the inherited TextLayer steps: sort by type, RTL text reversal, glyph counting, atlas layout,
 * optional texture rendering and buffer rebuild. markReady only sets the inherited useArgb8888
 * flag.
 */
package com.uu.view.datamanage.label;

import com.uu.common.util.BufferHelper;
import com.uu.view.OverlayItem;
import com.uu.view.datamanage.TileKey;
import com.uu.view.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 该类用于图层的渲染和管理
 *
 */
public class OverlayLayer extends TextLayer {
    public OverlayLayer(TileKey source) {
        super(source);
    }

    /**
     * 设置 useArgb8888 标志
     */
    public final void markReady() {
        useArgb8888 = true;
    }

    /**
     * 设置图标的顶点
     */
    public final <Item extends OverlayItem> void setItems(List<Item> overlays, boolean loadGLTex) {
        List<Label> succeed = new ArrayList<Label>();
        for (Item item : overlays) {
            Label label = new Label();
            succeed.add(label);

            // Each new label starts hidden.
            label.visible = false;
            label.showIcons = true;
            label.style = new Marker(item.getIcon());
            label.offsetX = item.offsetX;
            label.offsetY = item.offsetY;
            label.selected = item.selected;
            label.renderMode = item.renderMode;

            // 为每一个标签 添加 锚 并设置anchor位置
            Glyph anchor = new Glyph();
            label.glyphs.add(anchor);
            label.priority = item.priority;
            anchor.angle = item.angle;
            anchor.offsetX = item.getX();
            anchor.offsetY = item.getY();
            // Overlay anchors use kind -1, unlike the label ids that ImageLayer stores there.
            anchor.kind = -1;
        }
        // The previous labels are replaced entirely; an empty item list leaves no labels.
        labels = succeed;

        Collections.sort(labels, Label.typeOrder);

        reverseRtlText();

        // counts the vertex required
        vertexCount = countGlyphs(labels);

        // lay out the glyphs
        int[] size = layoutAtlas(labels);
        textureWidth = size[0];
        textureHeight = size[1];

        // render the glyphs to GL texture if required
        if (loadGLTex) {
            float[] coords = renderAtlas(labels, vertexCount);
            // If rendering returns null, the method returns before rebuildBuffers, so textureState
            // and the buffers keep their earlier contents.
            if (coords == null) {
                return;
            }

            // build the texture coordinates buffer
            texCoords = BufferHelper.toFloatBuffer(coords, texCoords);
            textureState = TextureState.TEXTURE_DONE;
        }

        rebuildBuffers();
    }
}
