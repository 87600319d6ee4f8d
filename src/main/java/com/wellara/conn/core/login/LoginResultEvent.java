/*
 * Immutable outcome of one login reply, built by LoginHandler and passed through dispatchEvent. It
 * holds whether the code equals the success code, the raw result code, and the time from the
 * request to the reply.
 */
package com.wellara.conn.core.login;

import com.wellara.conn.core.uint.UInt16;

public class LoginResultEvent {
    public final boolean success;
    public final UInt16 resCode;
    /**
     * 登入结果返回耗时
     */
    public final long cost;
    public LoginResultEvent(boolean success, UInt16 resCode, long cost) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }
    @Override
    public String toString() {
        return "LoginResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                '}';
    }
}
