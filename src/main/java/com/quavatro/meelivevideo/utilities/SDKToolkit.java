/*
 * Bridges the Java side of the media SDK to its native library, which the static block loads and
 * initializes before any native method runs. It manages on-disk SDK log files, pruning them in
 * initSDKLog and zipping them in packetCurrentSdkLog. It forwards log strings to a listener on a
 * dedicated HandlerThread and keeps the application context used by netWorkState and
 * getHardwareString. It also exposes native getters for stream and encoder settings.
 * setApplicationContext or setContext must run first, otherwise netWorkState returns false and
 * getHardwareString returns null; setLogListener must run before logCallback delivers anything.
 */
package com.quavatro.meelivevideo.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.meelivevideo.CpuInfo;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.serenegiant.glutils.EGLBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SDKToolkit {

    public final static int SDK_GET_INT_IS_FM = 1000;
    public static final int LOG_LEVEL_NOLOG = 0;
    public static final int LOG_LEVEL_VERBOSE = 1;
    public static final int LOG_LEVEL_DETAIL = 2;
    public static final int LOG_LEVEL_INFO = 3;
    public static final int LOG_LEVEL_WARNING = 4;
    public static final int LOG_LEVEL_ERROR = 5;
    public static final int LOG_LEVEL_CRITICAL = 6;
    public static final int LOG_LEVEL_FATAL = 7;
    private static final int LOG_SDK_MESSAGE = 1;
    private static Context globalAplicationContext = null;
    private static String sdkLogPath;
    private static SharedPreferences mCache = null;

    private static String mHardwareString = null;

    static {
        VideoEngine.loadLibraries();
        native_init();
    }

    public static String mCurUid = null;

    public static void setUid(String uid) {
        mCurUid = uid;
    }

    //select to upload all log packet
    public static String packetCurrentSdkLog(String dstzippath) {

        //get hole zip file path
        String finalzippath = "";
        // A destination of one character or less counts as absent; the zip then goes to dist.zip
        // in the log folder, using the default folder when no log path was set.
        if (dstzippath != null && dstzippath.length() > 1)
            finalzippath = dstzippath;
        else {
            if (sdkLogPath == null || sdkLogPath.length() < 1)
                sdkLogPath = "/sdcard/InkeSdkLog";

            finalzippath = sdkLogPath + "/dist.zip";
        }

        //check log foler
        if (sdkLogPath == null)
            return null;
        File f = new File(sdkLogPath);
        if (!f.exists() || !f.isDirectory()) {
            return null;
        }

        //check zip file, remove it when it is exist
        File zipfile = new File(finalzippath);
        // Any old zip is removed so the new archive starts empty; the default dist.zip name does
        // not contain the log name, so it is never packed into itself.
        if (zipfile.exists() && zipfile.isFile()) {
            zipfile.delete();
        }

        //ready to zip
        ZipOutputStream zipOut = null;
        File newzipfile = new File(finalzippath);
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(newzipfile));
        } catch (FileNotFoundException e1) {
            ThrowableExtension.printStackTrace(e1);
            return null;
        }
        //every sdk log file into zip file
        File[] tempList = f.listFiles();
        for (int i = 0; i < tempList.length; i++) {
            try {
                // Every file with "InkeSDKLog-Android" in its name is packed, copying one byte per
                // read call.
                if (tempList[i].isFile() && tempList[i].getName().contains("InkeSDKLog-Android")) {
                    InputStream input = new FileInputStream(tempList[i]);
                    try {
                        zipOut.putNextEntry(new ZipEntry(tempList[i].getName()));
                        int temp = 0;
                        while ((temp = input.read()) != -1) {
                            zipOut.write(temp);
                        }
                    } finally {
                        input.close();
                    }
                    // Only the numbered files with a dash are deleted after packing; the base file
                    // stays. With InkeSDKLog-Android and InkeSDKLog-Android-1, both are zipped and
                    // only the second is removed.
                    if (tempList[i].getName().contains("InkeSDKLog-Android-"))
                        tempList[i].delete();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                // On the first I/O error the loop stops, but the archive is still closed and its
                // path returned, so the zip may hold only the entries before the failure.
                break;
            }
        }
        try {
            zipOut.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        //return zip file's path, you can upload it now
        return finalzippath;
    }

    public static void SDKLogString(int logtype, String sdklogstring) {
        // Tags the line with "[ANDROID_APP]" before handing it to the native logger.
        sdkLogString(logtype, "[ANDROID_APP]" + sdklogstring);
    }

    public static void initSDKLog(String logpath, int loglevel, int maxcnt) {

        // As in packetCurrentSdkLog, a path of one character or less selects the default folder,
        // which is created only in this branch.
        if (logpath != null && logpath.length() > 1)
            sdkLogPath = logpath;
        else {
            sdkLogPath = "/sdcard/InkeSdkLog";
            File f = new File(sdkLogPath);
            if (!f.exists() && !f.isDirectory()) {
                f.mkdir();
            }
        }

        if (loglevel > 0) {
            String finalLogPath = sdkLogPath + "/InkeSDKLog-Android";
            File f = new File(sdkLogPath);
            File[] tempList = f.listFiles();
            if (tempList == null)
                tempList = new File[0];
            int tmpcnt = 0;
            for (int i = 0; i < tempList.length; i++) {
                if (tempList[i].isFile() && tempList[i].getName().contains("InkeSDKLog-Android")) {
                    tmpcnt++;
                }
            }
            // With more than 40 matching files, for example 41, every numbered
            // "InkeSDKLog-Android-" file is deleted and only the base file survives; 40 or fewer
            // are left alone.
            if (tmpcnt > 40) {
                for (int i = 0; i < tempList.length; i++) {
                    if (tempList[i].isFile() && tempList[i].getName().contains("InkeSDKLog-Android-")) {
                        tempList[i].delete();
                    }
                }
            }

            // The native logger receives the base file path and the log level; a level of 0 or
            // below passes a null path instead.
            initSdkLog(finalLogPath, loglevel, 0);
        } else {
            initSdkLog(null, loglevel, 0);
        }
    }

    public static void setApplicationContext(Context context) {

        // Stores the application context rather than the passed one, so no shorter-lived context
        // is held; setContext does the same.
        globalAplicationContext = context.getApplicationContext();
        Log.e("devlog", "setApplicationContext globalAplicationContext:" + globalAplicationContext);
    }

    public static Context getApplicationContext() {
        if (globalAplicationContext == null) {
            return null;
        }

        return globalAplicationContext;
    }

    public static void setContext(Context context) {
        globalAplicationContext = context.getApplicationContext();
        Log.e("devlog", "setContext globalAplicationContext:" + globalAplicationContext);
    }

    private static HandlerThread myHandlerThread = null;
    static Handler handler = null;
    private static WeakReference<LogListener> mLogListener = null;

    /**
     * Quits the log thread and drops queued log messages; afterwards logCallback discards logs
     * until setLogListener builds a new thread and handler.
     */
    public static void releaseHandle() {
        if (myHandlerThread != null) {
            myHandlerThread.quit();
            myHandlerThread = null;
        }
        if (handler != null) {
            if (handler.hasMessages(LOG_SDK_MESSAGE)) {
                handler.removeMessages(LOG_SDK_MESSAGE);
            }
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    static public interface mediaSdkPushResultListener {
        void onMediaSdkPushResult(String str);
    }

    /**
     * The listener is called at once on the calling thread with the current push info and is not
     * stored.
     */
    public static void setMediaSdkPushResultListener(mediaSdkPushResultListener listener) {
        String msg = "";
        QualityAssurancePoly QAContext = new QualityAssurancePoly();
        msg = QAContext.getMediaSdkPushInfo();
        listener.onMediaSdkPushResult(msg);
    }

    public static void setLogListener(LogListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly, or logs
        // stop once it is collected.
        mLogListener = new WeakReference<LogListener>(listener);
        if (myHandlerThread == null) {
            myHandlerThread = new HandlerThread("sdklog-handler-thread");
            myHandlerThread.start();
        }
        // The thread and handler are created once; later calls only swap the listener.
        if (handler == null) {
            handler = new Handler(myHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LOG_SDK_MESSAGE:
                            if (mLogListener != null) {
                                LogListener logListenner = mLogListener.get();
                                if (logListenner != null) {
                                    logListenner.onSDKLog((String) msg.obj);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
        }
    }

    public static void logCallback(String sdklog) {
        // Reads the shared field once, so a concurrent releaseHandle that nulls it cannot cause a
        // null dereference between the check and sendMessage; delivery happens later on the
        // sdklog-handler-thread.
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage();
            if (msg == null) {
                msg = new Message();
            }
            msg.what = LOG_SDK_MESSAGE;
            msg.obj = sdklog;
            h.sendMessage(msg);
        }
    }

    static public interface LogListener {
        public abstract void onSDKLog(String log);
    }

    public static boolean netWorkState() {
        boolean stateFlag = false;

        try {
            Context context = null;
            if (globalAplicationContext != null) {
                context = globalAplicationContext;
            }

            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // True only when an active network exists and is both available and connected;
                // without a stored context, or on any exception, the result is false.
                if ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected())) {
                    stateFlag = true;
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return stateFlag;
    }

    public static void networkChanged() {
        boolean netStateFlag = false;
        netStateFlag = netWorkState();

        networkChangedByFlag(netStateFlag);
    }

    /**
     * 获取显卡和CPU设备参数
     *
     * @return 显卡名称和CPU信息
     */
    public static synchronized String getHardwareString() {
        // Computed once per process; later calls return the in-memory value, and the result is
        // null while no context is set.
        if (mHardwareString == null && globalAplicationContext != null) {
            mCache = globalAplicationContext.getSharedPreferences("InkeSdkGPUInfo", Context.MODE_PRIVATE);
            final String gpuStr = mCache.getString("InkeSdkGPUString", null);
            // A string stored by an earlier run is reused, which avoids building a GL context.
            if (!TextUtils.isEmpty(gpuStr)) {
                mHardwareString = gpuStr;
                Log.e("devlog", "get gpu from cache:" + mHardwareString);
            } else {
                // glGetString needs a current GL context, so a 1x1 offscreen surface is made
                // current just for the renderer query and released afterwards.
                EGLBase egl = EGLBase.createFrom(2, null, false, 0, false);
                EGLBase.IEglSurface dummy = egl.createOffscreen(1, 1);
                dummy.makeCurrent();
                String gpu = GLES20.glGetString(GLES20.GL_RENDERER);
                String cpu = CpuInfo.getInstance().getInfomation();
                egl.release();
                // The result looks like "[gpu renderer][cpu info]" and is saved with apply, which
                // writes asynchronously.
                mHardwareString = "[" + gpu + "][" + cpu + "]";
                mCache.edit().putString("InkeSdkGPUString", mHardwareString).apply();
                Log.e("devlog", "get gpu from GPU:" + mHardwareString);
            }
        }
        return mHardwareString;
    }

    /**
     * Called by networkChanged with the result of netWorkState.
     */
    public static native void networkChangedByFlag(boolean isconnect);

    public static String getKrnsRoomID(String url) {

        if (url.length() < 1)
            return "";

        int xFind = url.indexOf("?");
        if (xFind < 0)
            xFind = url.length();

        int slashIndex = url.lastIndexOf("/");

        return url.substring(slashIndex + 1, xFind);
    }

    public static native String Version();

    public static native int getSdkDebugFlag();

    public static native int getIntValue(int value);

    public static native String[] getOptAddress(String url);

    public static native float getAlScale();

    public static native String getStreamId(String url);

    public static native String getUrlHost(String url);

    public static native String getForwardUrl();

    public static native int getMinDelayForChase();

    public static native int getMaxDelayForChase();

    public static native float getFastChaseRate();

    public static native float getSlowChaseRate();

    public static native String getRoomId(String url);

    public static native int getKronosSlot();

    public static native String getKronosRoomID();

    public static native int getProfile();

    public static native int getBitrate();

    public static native int getAACBitrate();

    public static native int getAACType();

    public static native int getFps();

    public static native int getTargetWidth();

    public static native int getTargetHeight();

    public static native int getFEC();

    public static native int getOpus();

    public static native int getLinkPath();

    public static native boolean getNeedFastPull();

    public static native boolean getNeedOptimize();

    public static native boolean getEnableSpeechEngine();

    public static native int getDecoderMode();

    public static native String getMixBGImg();

    public static native boolean setParseUrl(String url);

    public static native String checkCacheURL(String url, boolean addTime);

    public static native String getFastServerInfo(String url);

    private static native void native_init();

    public static native void audioGainControl(ByteBuffer buffer);

    /**
     * initSDKLog passes the log level as the second argument and 0 as the third.
     */
    private static native boolean initSdkLog(String sdkLogPath, int datasize,
                                             int value);

    public static native void sdkLogString(int type, String log);

    /**
     * PingLite passes the host and the integer average round-trip time in milliseconds as text.
     */
    public static native void completePing(String ip, String latency);

    /**
     * FastServerSelector.onSuccess passes its request URL and the first fast IP.
     */
    public static native void updateAddress(String streamID, String ip);
}
