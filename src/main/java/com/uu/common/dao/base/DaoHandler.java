package com.uu.common.dao.base;

import com.uu.common.dao.bean.DaoBean;

/**
 * 该类专门负责存储管理
 */
public abstract class DaoHandler<DaoBeanType extends DaoBean> {
}
