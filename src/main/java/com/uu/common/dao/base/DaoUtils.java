package com.uu.common.dao.base;

/**
 * 用于数据操作的类
 */
public class DaoUtils {
}
