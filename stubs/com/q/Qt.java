// Stand-in for the Sijla/Qt statistics SDK (com.q.Qt), which no registry serves. It uploads nothing.
package com.q;

import android.content.Context;

import com.sijla.callback.QtCallBack;

public class Qt {
    public static void init(Context context, String channel, QtCallBack callBack) {
    }

    public static void setDeviceUniqueID(String deviceUniqueId) {
    }
}
