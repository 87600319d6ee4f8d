/*
 * Installs itself as the process default uncaught-exception handler and turns each uncaught
 * throwable into a CrashModel for the listener, then passes it on to the handler that was default
 * when the singleton was built. Call getInstance first, then setDefaultUncaughtExceptionHandler;
 * the previous handler is captured in the constructor.
 */
package com.quavatro.cyvozo.monitor.biz.crash;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.monitor.api.CrashMonitor;
import com.quavatro.cyvozo.monitor.biz.behavior.BehaviorInfoManager;
import com.quavatro.cyvozo.monitor.model.crash.CrashModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Java异常捕获类
 * 当程序中有未被捕获的异常，系统将会自动调用uncaughtException方法
 */
public class JavaCrashManager implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例
    private static JavaCrashManager instance;
    //程序的Application对象
    private Application application;
    //crash 监听器
    private CrashMonitor.ExceptionEventListener exceptionEventListener;

    /**
     * 保证只有一个CrashHandler实例
     */
    private JavaCrashManager(Context context, CrashMonitor.ExceptionEventListener exceptionEventListener) {
        application = (Application) context.getApplicationContext();
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.exceptionEventListener = exceptionEventListener;
    }

    public void setDefaultUncaughtExceptionHandler() {
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static JavaCrashManager getInstance(Context context, CrashMonitor.ExceptionEventListener exceptionEventListener) {
        // Double-checked creation; only the first call's context and listener are used, and later
        // arguments are ignored.
        if (instance == null) {
            synchronized (JavaCrashManager.class) {
                if (instance == null) {
                    instance = new JavaCrashManager(context.getApplicationContext(), exceptionEventListener);
                }
            }

        }
        return instance;
    }


    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {

        // The behavior log is saved on the crashing thread. The report then starts on a new
        // thread, which is awaited before the default handler runs.
        BehaviorInfoManager.getInstance().saveBehavorLog();

        //在新线程中回调异常信息
        Thread reportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable while reporting is swallowed, so the join returns and the default
                // handler still runs.
                try {
                    // Uses the device's default locale and time zone, to whole seconds.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new Date());
                    if (exceptionEventListener != null) {
                        CrashModel crashModel = new CrashModel();
                        crashModel.crashTime = date;
                        // The full stack trace text, causes included, is stored as one string.
                        crashModel.stackTrace = Log.getStackTraceString(ex);
                        exceptionEventListener.onException(crashModel);
                    }
                } catch (Throwable e) {
                }
            }
        });
        reportThread.start();
        try {
            // Waits for the report to finish, since the default handler usually ends the process
            // and would cut the report short.
            reportThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through, so an interrupted wait still reaches
            // the default handler.
            Thread.currentThread().interrupt();
        }
        //退出程序交给系统处理
        mDefaultHandler.uncaughtException(thread, ex);
    }
}
