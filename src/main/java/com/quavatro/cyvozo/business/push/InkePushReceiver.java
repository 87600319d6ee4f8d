package com.quavatro.cyvozo.business.push;

import com.quavatro.cyvozo.business.push.passthrough.PushInfoManager;

/**
 * Push messages that arrive on the app's own long connection rather than a vendor channel.
 */
public class InkePushReceiver {

    /**
     * @param message the push body, JSON
     * @param from    the channel it came through, kept on the model for the tracking
     */
    public static void handlePush(String message, String from) {
        PushInfoManager.handlePushJson(message, from);
    }
}
