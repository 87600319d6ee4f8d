/*
 * Pairs a message type with the ViewGroup that goes with it.
 */
package com.cyvozo.gift.delegate.event;

import android.view.ViewGroup;

/**
 * 连送数据封装类
 */
public class ViewEvent {
    public int msgType;

    public ViewGroup viewGroup;
}
