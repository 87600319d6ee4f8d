/*
 * Callback reporting a floating red packet action as a URL string and a result string.
 */
package com.cyvozo.gift.floating.packet.view;

/**
 * 返回悬浮红包事件信息
 */
public interface RedPacketActionListener {

    public void onActionTriggered(String url, String result);
}
