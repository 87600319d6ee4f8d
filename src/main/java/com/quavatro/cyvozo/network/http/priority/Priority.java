package com.quavatro.cyvozo.network.http.priority;

/**
 * Request priority; the dispatcher of the shared client runs requests in arrival order.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
