package com.tencent.mars.xlog;

/**
 * Stand-in for the Tencent Mars xlog SDK's Log (no registry serves it): the called members only.
 * Lines go to the LogImp that the app sets, or to android.util.Log before one is set.
 */
public class Log {

    public interface LogImp {

        void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        int getLogLevel();

        void appenderClose();

        void appenderFlush(boolean isSync);
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static LogImp getImpl() {
        return logImp;
    }

    public static void d(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            // The stub passes 0 as the main thread id, where Mars passes the main looper thread's
            // id. It also calls the implementation without first checking its getLogLevel, which
            // Mars does; the Xlog stub drops lines below its level itself.
            imp.logD(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
        } else {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.logI(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
        } else {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.logW(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
        } else {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.logE(tag, "", "", 0, android.os.Process.myPid(), Thread.currentThread().getId(), 0, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }
}
