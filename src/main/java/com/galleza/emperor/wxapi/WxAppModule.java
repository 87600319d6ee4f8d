/*
 * Installs, when the application starts, a bridge that sends WeChat SDK log output into the app's
 * own logging.
 */
package com.galleza.emperor.wxapi;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.tencent.mm.opensdk.utils.ILog;

public class WxAppModule extends AppModule {

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        // Called after the base setup, so the bridge is in place for SDK calls made after
        // onAppCreate.
        setupWxLog();
    }

    // 将微信SDK的日志转到应用自己的日志
    private void setupWxLog() {
        // Verbose goes to Android's Log, debug and info both become IKLog.info, and warn and error
        // keep their level.
        com.tencent.mm.opensdk.utils.Log.setLogImpl(new ILog() {
            @Override
            public void v(String tag, String msg) {
                Log.v(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                IKLog.info(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                IKLog.info(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                IKLog.warn(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                IKLog.error(tag, msg);
            }
        });
    }
}
