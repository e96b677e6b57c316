/*
 * Common contract for per-tile map data: getName identifies the kind within a cache cell, and the
 * other two methods show and free it.
 */
package com.uu.view.datamanage;

/**
 * 地图数据统一接口。
 * 
 */
public interface DataLayer {
    public String getName();
    
    /**
     * 地图数据添加到图层列表中。
     */
    public void addToView();
    
    /**
     * 回收地图数据资源。
     */
    public void recycle();
}
