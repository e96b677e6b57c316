package com.uu.common.dao.bean;

/**
 * DaoBean: DaoBase 与 DaoHandler 所处理数据对象的基类
 */
public class DaoBean {
}
