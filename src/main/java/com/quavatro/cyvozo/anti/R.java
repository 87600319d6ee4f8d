package com.quavatro.cyvozo.anti;

public final class R {
    public final static class string {
        public static final int app_name = 0x7f0d0044;
    }
}
