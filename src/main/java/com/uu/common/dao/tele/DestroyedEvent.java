/*
 * Callback that CappedMap invokes with each value it replaces, removes or evicts.
 */
package com.uu.common.dao.tele;

public interface DestroyedEvent<E> {
    public void onDestroyed(E e);
}
