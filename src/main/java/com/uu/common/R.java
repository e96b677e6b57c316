package com.uu.common;

public final class R {
    public R() {
    }

    public static final class drawable {
        public drawable() {
        }
    }

    public static final class string {
        public string() {
        }
    }
}
