package com.uu.rm.routematch;

import com.uu.common.beans.LocationInt;

import java.util.LinkedList;

/**
 * 匹配的共享状态：最近预测出的道路上的位置
 */
public class MatchState {

    public static final Predictions cache = new Predictions();

    public static class Predictions {
        private static final int SIZE = 20;
        private final LinkedList<LocationInt> fixes = new LinkedList<LocationInt>();

        // Keeps the newest SIZE predictions.
        public synchronized void put(LocationInt fix) {
            fixes.add(fix);
            if (fixes.size() > SIZE) {
                fixes.removeFirst();
            }
        }
    }
}
