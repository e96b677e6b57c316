package com.uu.search.poi;

import com.uu.common.geometry.bean.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 周边检索的条件：中心点周围半径内某类地点的第几页（从 1 起）
 */
public class CategoryRadiusAreaRequire {
    private String category;
    private int radius;
    private int pageSize = 10;
    private int pageIndex = 1;
    private GeoPoint center;
    private volatile boolean cancelled;

    public void setCategory(String category) {
        this.category = category;
    }

    // 米
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    // The listener of a cancelled search is not told.
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getQuery() {
        try {
            return "/search/poi/around?category=" + URLEncoder.encode(category, "UTF-8") + "&lat=" + center.latitude
                    + "&lon=" + center.longitude + "&radius=" + radius + "&page=" + pageIndex + "&size=" + pageSize;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
