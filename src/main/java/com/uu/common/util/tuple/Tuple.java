package com.uu.common.util.tuple;

public class Tuple {

    public static <A, B> TwoTuple<A, B> of(A first, B second) {
        return new TwoTuple<A, B>(first, second);
    }

    public static <A, B> TwoTuple<A, B> pair(A first, B second) {
        return of(first, second);
    }

    public static <A, B, C> ThreeTuple<A, B, C> triple(A first, B second, C third) {
        return new ThreeTuple<A, B, C>(first, second, third);
    }
}
