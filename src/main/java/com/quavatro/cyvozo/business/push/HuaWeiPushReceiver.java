/*
 * Dispatches on the broadcast's action. A registration decodes the token as UTF-8 into a static
 * field that getToken reads, then starts registration. A received message is decoded and passed to
 * the pass-through handler tagged with CHANNEL, and a click passes its string payload to the
 * notification centre. A null intent, an unknown action or a missing extra is ignored.
 */
package com.quavatro.cyvozo.business.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.business.push.notify.NotifyPushCenter;
import com.quavatro.cyvozo.business.push.passthrough.PushInfoManager;
import com.quavatro.cyvozo.business.push.registation.RegisterManager;

import java.nio.charset.Charset;

/**
 * Takes the Huawei push service's broadcasts: the device token (kept and sent to the back end), a
 * pass-through message, and the tap on a notification the service showed.
 */
public class HuaWeiPushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.intent.action.PUSH";
    public static final String CHANNEL = "huawei";

    /**
     * volatile, so a read through getToken on any thread sees the last token written here.
     */
    private static volatile String token;

    public static String getToken() {
        return token;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_TOKEN.equals(action)) {
            byte[] bytes = intent.getByteArrayExtra("device_token");
            if (bytes != null) {
                // The token is stored before registration starts.
                token = new String(bytes, Charset.forName("UTF-8"));
                RegisterManager.registerHuaWeiPush();
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            byte[] bytes = intent.getByteArrayExtra("msg_data");
            if (bytes != null) {
                PushInfoManager.handlePushJson(new String(bytes, Charset.forName("UTF-8")), CHANNEL);
            }
        } else if (ACTION_CLICK.equals(action)) {
            // The click payload comes as a string extra, not as bytes like the other two actions.
            String message = intent.getStringExtra("pushMsg");
            if (message != null) {
                NotifyPushCenter.onPushMessage(context, message, NotifyPushCenter.NotifyPushChannel.HwPush);
            }
        }
    }
}
