/*
 * Holds a push message's type and model, plus an Intent that can be attached after construction
 * through setLiveIntent.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.content.Intent;

import com.quavatro.cyvozo.business.push.passthrough.PushModel;

/**
 * 推送消息携带的信息
 */
public class PushPayload {

    private PushModel pushModel;
    private Intent liveIntent;
    private int type;

    public PushPayload(int type, PushModel pushModel) {
        this.type = type;
        this.pushModel = pushModel;
    }

    public void setLiveIntent(Intent liveIntent) {
        this.liveIntent = liveIntent;
    }
}
