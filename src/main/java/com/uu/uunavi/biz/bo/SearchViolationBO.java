package com.uu.uunavi.biz.bo;

import uu.com.area.AreaComponent;

/**
 * 违章查询的省市：行政区划及是否可查违章
 */
public class SearchViolationBO extends AreaComponent {
    /** 是否可查违章 */
    public boolean violationQueryable;
}
