package com.uu.uunavi.biz.search.bean;

import java.util.Collections;
import java.util.List;

/**
 * 一个搜索标签：getName() 名称，getKeyword() 搜索用的关键词，getFlag() 标记（"hot" 为热门），getChildren() 其下的标签
 */
public class SearchTagInfo {

    private final String name;
    private final String keyword;
    private final String flag;
    private final List<SearchTagInfo> children;

    public SearchTagInfo(String name, String keyword, String flag, List<SearchTagInfo> children) {
        this.name = name;
        this.keyword = keyword;
        this.flag = flag;
        this.children = children == null ? Collections.<SearchTagInfo>emptyList() : children;
    }

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getFlag() {
        return flag;
    }

    public List<SearchTagInfo> getChildren() {
        return children;
    }
}
