/*
 * Translates system broadcasts into app events. A connectivity change refreshes the cached network
 * state and fans out to a local broadcast, two EventBus events, the media SDK and message 2050.
 * Call, phone-state and headset broadcasts each become a MessageDispatcher message. Other actions
 * the filter delivers fall through with no effect.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.SwitchEvent;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import de.greenrobot.event.EventBus;

public class InkeReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Deferred to the main looper, so the connectivity work runs after onReceive returns,
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    AppConfig.networkState = Network.detectNetworkType(context);
                    Intent intent = new Intent();
                    intent.setAction("com.quavatro.cyvozo.common.atom.change");
                    AppContexts.getAppContext().sendBroadcast(intent);
                    EventBus.getDefault().post(new SwitchEvent(Networks.isConnected()));
                    // The SDK is told only when some network is available. Every Throwable,
                    // including NoClassDefFoundError and UnsatisfiedLinkError from a missing class
                    // or native library, is printed instead of crashing the main thread.
                    if (Network.getNetworkMode() != Network.NetworkMode.NO_AVAILABLE_NETWORK) {
                        try {
                            SDKToolkit.networkChanged();
                        } catch (NoClassDefFoundError e) {
                            e.printStackTrace();
                        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                            unsatisfiedLinkError.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    EventBus.getDefault().post(new NetworkChangeEvent());
                    MessageDispatcher.getInstance().postMessage(2050, 0, 0, null);
                }
            });
        } else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            MessageDispatcher.getInstance().postMessage(3030, 0, 0, null);
        } else if (action.equals("android.intent.action.PHONE_STATE")) {
            String state = intent.getStringExtra("state");
            // Idle maps to message 3031, while ringing and off-hook both map to 3030, the same
            // message that an outgoing call sends.
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                MessageDispatcher.getInstance().postMessage(3031, 0, 0, null);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                MessageDispatcher.getInstance().postMessage(3030, 0, 0, null);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                MessageDispatcher.getInstance().postMessage(3030, 0, 0, null);
            }
        } else if (action.equals("android.intent.action.HEADSET_PLUG")) {
            // Headset state 0 is sent as message 3011 with first argument 0, and state 1 with
            // first argument 1; any other value posts nothing.
            if (intent.getIntExtra("state", 0) == 0) {
                MessageDispatcher.getInstance().postMessage(3011, 0, 0, null);
            } else if (intent.getIntExtra("state", 0) == 1) {
                MessageDispatcher.getInstance().postMessage(3011, 1, 0, null);
            }
        }
    }
}
