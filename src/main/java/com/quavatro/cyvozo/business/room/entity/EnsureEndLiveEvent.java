/*
 * Event object carrying the prompt text for a dialog that asks the host to confirm ending the live
 * broadcast.
 */
package com.quavatro.cyvozo.business.room.entity;

/**
 * ================================================
 * 描    述：二次确认关播弹窗
 * ================================================
 */

public class EnsureEndLiveEvent {


    /**
     * 提示文案
     */
    private String message;
    /**
     * 构造器
     *
     * @param message 提示文案
     */
    public EnsureEndLiveEvent(String message) {
        this.message = message;
    }

}
