/*
 * Destroyed-event callback that ignores every value, so evicted values are simply dropped.
 */
package com.uu.common.dao.tele;

public class NullDestroyedEvent<E> implements DestroyedEvent<E> {

    @Override
    public final void onDestroyed(E e) {
    }
}
