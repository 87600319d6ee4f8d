/*
 * Lets the content loop ask whether its consumer is currently active.
 */
package com.quavatro.cyvozo.business.main.home.contract;

public interface HomeContentLoopCallBack {
    boolean isActive();
}
