/*
 * Hooks monitoring into app startup: onAppCreate always initializes the monitor manager, and
 * starts the monitors and the file cleanup only if that init reports true and the current process
 * is the main one; other processes stop after init.
 */
package com.quavatro.cyvozo.monitor;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.helper.ProcessChecker;

public class MonitorComponent extends AppModule {
    @Override
    public void onAppAttach(@NonNull Context context) {
        super.onAppAttach(context);
    }

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);

        //初始化检测模块
        boolean cacheFileEnable = MonitorManager.getInstance().initMonitor(app);

        //只在主进程启动检测
        if (cacheFileEnable && ProcessChecker.isMainProcess()) {

            //启动性能检测
            MonitorManager.getInstance().startMonitors();

            //删除检测到的文件
            MonitorManager.getInstance().startClearFiles();
        }
    }
}
