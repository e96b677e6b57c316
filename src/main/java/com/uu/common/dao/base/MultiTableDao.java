package com.uu.common.dao.base;

/**
 * 用于创建多张表的父类
 */
public class MultiTableDao {

}
