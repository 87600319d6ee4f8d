package com.quavatro.cyvozo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.business.push.passthrough.PushInfoManager;

/**
 * Takes the ixintui push service's broadcasts: a message goes to the app's push handling, which
 * turns it into a notification or an in-app event; command results and clicks are logged. A
 * missing or empty action is ignored, as is any action not listed.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.ixintui.action.MESSAGE")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            String extra = intent.getStringExtra("com.ixintui.ADDITION");
            Log.d("PushReceiver", "message received, msg is: " + msg + "extra: " + extra);
            PushInfoManager.handlePushJson(msg, "ixintui");
        } else if (action.equals("com.ixintui.action.RESULT")) {
            String cmd = intent.getStringExtra("com.ixintui.COMMAND");
            // A missing code extra defaults to 0 and is logged as success. Only a nonzero code
            // reads the error extra.
            int code = intent.getIntExtra("com.ixintui.CODE", 0);
            if (code != 0) {
                String error = intent.getStringExtra("com.ixintui.ERROR");
                Log.d("PushReceiver", "command is: " + cmd + " result error: " + error);
            } else {
                Log.d("PushReceiver", "command is: " + cmd + "result OK");
            }
            String extra = intent.getStringExtra("com.ixintui.ADDITION");
            if (extra != null) {
                Log.d("PushReceiver", "result extra: " + extra);
            }
        } else if (action.equals("com.ixintui.action.notification.CLICK")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            Log.d("PushReceiver", "notification click received, msg is: " + msg);
        }
    }
}
