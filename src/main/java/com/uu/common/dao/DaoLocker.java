/*
 * Pairs two fair reentrant locks with the DaoBaseLW that created it, and declares callback base
 * classes typed by their result.
 */
package com.uu.common.dao;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Dao 所用的锁
 */
public class DaoLocker {

    DaoBaseLW owner; // 表示创建该类的类

    /**
     * Passing true makes each lock fair, granting it to the longest-waiting thread.
     */
    protected ReentrantLock primaryLock = new ReentrantLock(true);
    protected ReentrantLock secondaryLock = new ReentrantLock(true);

    DaoLocker(DaoBaseLW owner) {
        this.owner = owner;
    }

    /**
     * These are inner classes, so each instance needs an enclosing DaoLocker.
     */
    public abstract class IFunc<T> {
    }

    /**
     * Boolean 方法回调函数
     */
    public abstract class IBooleanFunc extends IFunc<Boolean> {
    }

    /**
     * Double 方法回调函数
     */
    public abstract class IDoubleFunc extends IFunc<Double> {
    }

    /**
     * Integer 方法回调函数
     */
    public abstract class IIntegerFunc extends IFunc<Integer> {
    }

    /**
     * String 方法回调函数
     */
    public abstract class IStringFunc extends IFunc<String> {
    }

}
