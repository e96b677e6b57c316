package com.uu.rm.routematch;

/**
 * 匹配模式。名称写入定位的 "modle" 附加信息。auto 与 bus 按运动状态逐点决定
 */
public enum MatchingModle {
    walk, car, bus, auto
}
