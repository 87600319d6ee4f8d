package com.quavatro.cyvozo.business.room.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.mechanism.network.Network;

/**
 * Registered by the main screen for connectivity changes; tells the user when the network is gone.
 */
public class NetWorkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            return;
        }
        if (!Network.isNetworkAvailable(context)) {
            ToastUtils.show(context.getString(R.string.network_no_avaliable));
        }
    }
}
