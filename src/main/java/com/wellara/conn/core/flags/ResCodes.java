package com.wellara.conn.core.flags;

import com.wellara.conn.core.uint.UInt16;

/**
 * Result codes of a login: success, or the server asks the next login to reload the session.
 */
public final class ResCodes {
    public static final UInt16 SUCCESS_CODE = UInt16.of(0);
    public static final UInt16 RELOAD_CODE = UInt16.of(604);

    private ResCodes() {
    }
}
