package com.quavatro.cyvozo.thread;

public final class R {
    public static final class string {
        public static final int app_name = 2131558468;
    }
}
