package com.uu.uunavi.biz.bo;

/**
 * 一条输入历史：getKeyword() 为输入过的关键词
 */
public class HistoryDataInfoBo {

    private final String keyword;

    public HistoryDataInfoBo(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
