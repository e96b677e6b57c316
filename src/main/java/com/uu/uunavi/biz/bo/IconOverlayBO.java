package com.uu.uunavi.biz.bo;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 地图上的一个编号图标：位置与编号（从 1 起）
 */
public class IconOverlayBO {

    /**
     * 点击地图上的图标，position 为它在列表中的位置
     */
    public interface IIconTapLinstener {
        void onIconTap(int position);
    }

    private final GeoPoint point;
    private final int number;

    public IconOverlayBO(GeoPoint point, int number) {
        this.point = point;
        this.number = number;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public int getNumber() {
        return number;
    }
}
