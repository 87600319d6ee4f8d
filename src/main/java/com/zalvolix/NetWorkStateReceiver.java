/*
 * Broadcast receiver that clears the native link-preference cache when it sees a network that is
 * not connected. Before API 21 it checks only the Wi-Fi and mobile entries. It clears the cache
 * when both entries exist and at least one of them is down. From API 21 on it walks every network
 * the connectivity service reports and clears the cache once per disconnected network. Several
 * disconnected networks therefore cause several clears.
 */
package com.zalvolix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetWorkStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null){
                return;
            }
            NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // If either entry is null the cache is left alone. For example, a device whose
            // connectivity service gives no mobile entry never clears on this path.
            if (wifiNetInfo != null && dataNetInfo != null){
                if (!wifiNetInfo.isConnected() || !dataNetInfo.isConnected()){
                    Log.e("NetWorkStateReceiver","网络状态已经改变+");
                    NetworkLinkPreference.cleanCache();
                }
            }
        }else{
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null){
                return;
            }
            Network[] allNetwork = connMgr.getAllNetworks();
            if (allNetwork == null){
                return;
            }
            for (int i = 0; i < allNetwork.length; i++){
                NetworkInfo networkInfo = connMgr.getNetworkInfo(allNetwork[i]);
                if (networkInfo == null){
                    continue;
                }
                // Cleared once for each disconnected network found, with no early exit from the
                // loop.
                if (!networkInfo.isConnected()){
                    NetworkLinkPreference.cleanCache();
                    Log.e("NetWorkStateReceiver","网络状态已经改变++");
                }
            }
        }
    }
}
