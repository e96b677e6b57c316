package com.uu.uunavi.biz.search.bean;

import java.util.Collections;
import java.util.List;

/**
 * 一个搜索标签：a() 名称，b() 搜索用的关键词，c() 标记（"hot" 为热门），e() 其下的标签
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

    public String a() {
        return name;
    }

    public String b() {
        return keyword;
    }

    public String c() {
        return flag;
    }

    public List<SearchTagInfo> e() {
        return children;
    }
}
