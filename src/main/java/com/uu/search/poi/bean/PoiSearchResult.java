package com.uu.search.poi.bean;

/**
 * 检索结果
 */
public class PoiSearchResult {
}
