package com.zmxy;

import android.app.Activity;

import java.util.HashMap;

/**
 * Stand-in for the Zhima credit certification SDK (com.zmxy), which no registry serves. There is
 * no certification service here, so a started certification ends at once as cancelled.
 */
public class ZMCertification {

    private static final ZMCertification INSTANCE = new ZMCertification();

    private ZMCertificationListener listener;

    public static ZMCertification getInstance() {
        return INSTANCE;
    }

    public void setZMCertificationListener(ZMCertificationListener listener) {
        this.listener = listener;
    }

    public void startCertification(Activity activity, String bizNo, String merchantId, HashMap<String, Object> extParams) {
        if (listener != null) {
            listener.onFinish(true, false, 0);
        }
    }
}
