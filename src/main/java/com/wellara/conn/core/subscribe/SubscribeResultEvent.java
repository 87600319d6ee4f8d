/*
 * Immutable result of one subscribe, unsubscribe or switch request, dispatched by
 * SubscribeHandler. It holds the action tracked at reply time, whether the reply type matched, the
 * result code, and the time since the latest send.
 */
package com.wellara.conn.core.subscribe;

import com.wellara.conn.core.uint.UInt16;

public class SubscribeResultEvent {
    public final UInt16 action;
    public final boolean success;
    public final UInt16 resCode;
    /**
     * 订阅/取消订阅/切换结果返回耗时
     */
    public final long cost;

    public SubscribeResultEvent(UInt16 action, boolean success, UInt16 resCode, long cost) {
        this.action = action;
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }
    @Override
    public String toString() {
        return "SubscribeResultEvent{" +
                "action=" + action +
                ", success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                '}';
    }
}
