/*
 * Holds an order's success flag and id in private fields set only by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class OrderResultEvent {
    private boolean success = false;
    private String orderId = "";

    public OrderResultEvent(boolean success, String orderId) {
        this.success = success;
        this.orderId = orderId;
    }
}
