/*
 * Base class for tile render layers. It holds the tile key, the zIndex draw order and the
 * layerLevel that build records. release and build do nothing here, and subclasses such as
 * PolygonLayer override build. ORDER sorts layers by zIndex, then layerLevel, then tile column and
 * row.
 */
package com.uu.view.datamanage.label;

import com.uu.view.datamanage.TileKey;

import java.util.Comparator;
import java.util.List;

/**
 * 基础的图层渲染
 *
 */
public abstract class RenderLayer {
    /** 图层顺序 */
    public short zIndex;

    /** 所在地图的位置 */
    public TileKey source = new TileKey();

    /** 图层索引 */
    public short layerLevel = 0;
    
    public RenderLayer(TileKey source){
        this.source = source;
    }
    
    /**
     * 释放地图信息
     */
    public void release(){
        
    }
    
    public void build(short renderLevel, List<LayerItem> items){
        
    }
    
    /** 图层排序 */
    public static Comparator<RenderLayer> ORDER = new Comparator<RenderLayer>() {
        // The tile level is not compared, unlike TeleMapLayer.ORDER, so layers from different
        // levels at the same column and row compare as 0 when their zIndex and layerLevel match.
        public int compare(RenderLayer first, RenderLayer second) {
            int d = 1;
            if (first.zIndex <= second.zIndex) {
                if (first.zIndex < second.zIndex) {
                    d = -1;
                } else if (first.layerLevel <= second.layerLevel) {
                    if (first.layerLevel < second.layerLevel) {
                        d = -1;
                    } else if (first.source.column <= second.source.column) {
                        if (first.source.column < second.source.column) {
                            d = -1;
                        } else if (first.source.row <= second.source.row) {
                            if (first.source.row < second.source.row) {
                                d = -1;
                            } else {
                                d = 0;
                            }
                        }
                    }
                }
            }
            return d;
        }
    };
}
