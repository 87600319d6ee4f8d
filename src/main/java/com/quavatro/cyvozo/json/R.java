package com.quavatro.cyvozo.json;

/**
 * Resource identifiers.
 */

public final class R {
    /**
     * String identifiers.
     */
    public static final class string {
        public static final int app_name = 2131558468;
    }
}
