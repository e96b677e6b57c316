/*
 * Empty marker interface with no methods; SQLiteMap implements it.
 */
package com.uu.common.dao.tele;

public interface DataMap {
}
