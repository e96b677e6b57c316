package com.uu.common.dao.base;

import com.uu.common.dao.bean.DaoBean;

/**
 * DaoBase: Dao 的基类，数据类型为 DaoBean 的子类
 */
public class DaoBase<DaoBeanType extends DaoBean> {
}
