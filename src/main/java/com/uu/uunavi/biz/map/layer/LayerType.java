package com.uu.uunavi.biz.map.layer;

/**
 * 地图上可开关的图层：收藏点、历史目的地、电子眼、加油站、我的轨迹
 */
public enum LayerType {
    MARK_POINT, HISTORY_DEST, EEYE, GASSTATTION, TRACK_NODE
}
