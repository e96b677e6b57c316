/*
 * Turns ElementRecords into icon labels and gives each label a Marker style. createLabel copies
 * the record's flags, string count and layout mode into a new Label. When the record has a label
 * id, it also adds one anchor glyph at the record's point, with text decoded as UTF-8 from the
 * shared style bytes. assignStyles then walks the labels in list order and creates a new Marker,
 * with the icon from ResourceLoader, whenever the type changes. As a result, consecutive labels of
 * one type share a single Marker.
 */
package com.uu.view.datamanage.label;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.ResourceLoader;
import com.uu.view.datamanage.TileKey;
import com.uu.view.model.Marker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 在Layer中纯Image的管理类
 *
 */
public class ImageLayer extends TextLayer {
    /** 渲染模式 */
    private int flag = 0;

    /**
     * 构造函数
     * 
     * @param source 地图所处位置
     */
    public ImageLayer(TileKey source) {
        super(source);
    }

    /**
     * 构造函数
     * 
     * @param source 地图所处位置
     */
    public ImageLayer(TileKey source, byte pixelFormat) {
        super(source);
        // This constructor sets flag to 1, which createLabel copies into every label's renderMode;
        // the other constructor leaves it at 0.
        this.flag = 1;
    }

    /**
     * 创建Text标签
     */
    @Override
    protected final Label createLabel(ElementRecord segment, ByteBlock styles) {
        Label label = new Label();
        label.type = segment.id;

        label.flagged = segment.visible;
        label.wrapped = segment.enabled;
        label.clipped = segment.locked;
        label.showAtLevel1 = segment.flagA;
        label.showAtLevel2 = segment.flagB;
        label.showAtLevel3 = segment.flagC;
        label.charCount = segment.count;
        label.layoutMode = segment.style;

        // 默认显示图标
        label.showIcons = true;
        label.renderMode = flag;

        // anchor标签
        if (segment.labelId != 0) {
            Glyph anchor = new Glyph();
            label.glyphs.add(anchor);
            anchor.offsetX = segment.xs[0];
            // y is scaled by 0.846, so 100 becomes 84.6.
            anchor.offsetY = segment.ys[0] * 0.846F;
            anchor.kind = segment.labelId;
            // For anchored labels the type becomes the label id rather than the record id, and
            // assignStyles groups by that value.
            label.type = anchor.kind;
            if (styles != null && styles.data != null) {
                try {
                    // Decodes lengths[0] bytes starting at offsets[0]; if there is no style data,
                    // the anchor gets no text.
                    anchor.text = new String(styles.data, segment.offsets[0],
                            segment.lengths[0], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    SimpleLog.log("sunmap", Log.getStackTraceString(e));
                }
            }
        }

        return label;
    }

    /**
     * 为标签分配样式
     */
    @Override
    protected final void assignStyles(List<Label> labels, int[] levels)
            throws IOException {
        ResourceLoader resLoader =  ResourceLoader.getInstance();
        short itemId = -1;
        Marker style = null;
        for (Label label : labels) {
            // 类型变化时创建新的样式
            if (label.type != itemId) {
                itemId = label.type;
                style = new Marker();
                style.index = itemId;
                style.icon = resLoader.getIcon(itemId);
            }
            label.style = style;
        }
    }

}
