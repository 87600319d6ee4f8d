/*
 * Java side of a native room and playback SDK. The class loads the native libraries and
 * initialises the native layer once per class load. Each instance then registers a weak reference
 * to its owner with native code. Native code reports stream events back through
 * postEventFromNative, which hands them to the owner if it is a VideoManager or VideoPlayer. Most
 * members are native entry points; postEventForStart is the one Java wrapper, and it turns room
 * URLs into room IDs first.
 */
package com.quavatro.meelivevideo;

import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.lang.ref.WeakReference;

/**
 * kronos room sdk
 */
public class KronosRoom {

    private native void native_setup(Object KronosSDKThis);

    private static native void native_init();

    static {
        // The libraries must be loaded before native_init runs, or the native call cannot be
        // linked and fails with UnsatisfiedLinkError.
        VideoEngine.loadLibraries();
        native_init(); //Kronos初始化
    }

    public KronosRoom(Object OwnerObj) {
        // Wrapping the owner in a WeakReference lets the owner be garbage collected while native
        // code still holds this reference; the same object comes back as weakThis in
        // postEventFromNative.
        native_setup(new WeakReference<Object>(OwnerObj));
    }

    /**
     * No Java code in this class reads or writes it.
     */
    private int mNativeContext;  //KronosJni层的指针地址

    public native int kronosStartPlay(String strUrl, int playMode);

    public native int initRoomManager(String strUrl, int playMode);

    public native int unInitRoomManager();

    public native int kronosStartGetInfo();

    public native int kronosStopGetInfo();

    public native void kronosStopPlay();

    public static native int kronosSetUserID(String sdkConfig);

    public static native int kronosSetRoomSrvAddr(String strUrl, int protocolType);

    public native int kronosSetRoomInfo(String krnsRoomURL, String strLinkKey, int roomMode);

    public native void kronosSetIntParam(int key, int value);

    //key: KRONOS_STR_PARAM_UID, KRONOS_STR_PARAM_APP_CV, KRONOS_STR_PARAM_OS_VER, KRONOS_STR_PARAM_DEV_UA
    public native void kronosSetStrParam(String str, int key);

    /**
     * Key for kronosSetIntParam; the KRONOS_STR_PARAM values below are keys for kronosSetStrParam.
     */
    public static final int KRONOS_INT_PARAM_LONG_TIME_ROOM = 1;

    public static final int KRONOS_STR_PARAM_UID = 1;

    public static final int KRONOS_STR_PARAM_APP_CV = 2;

    public static final int KRONOS_STR_PARAM_OS_VER = 3;

    public static final int KRONOS_STR_PARAM_DEV_UA = 4;

    public native void kronosRedispatch(boolean bRedispatch, long spid);

    public native void kronosPostEventForEnd(String strSenderID);

    public native void kronosPostEventForStart(String strSenderID, String addrStr, String[] peerLive);

    public void postEventForStart(String strSenderID, String addrStr, String[] krnsRoomURL) {
        // One ID per URL, kept in the same order; a null array throws NullPointerException at this
        // line.
        String[] peerIDArr = new String[krnsRoomURL.length];
        for (int i = 0; i < krnsRoomURL.length; ++i) {
            peerIDArr[i] = SDKToolkit.getKrnsRoomID(krnsRoomURL[i]);
        }
        kronosPostEventForStart(strSenderID,addrStr,peerIDArr);
    }

    public native void release();

    // CLS_SRV response
    private static void postEventFromNative(Object weakThis, int type, int dataLen,
            long spid, long usrid, String data, int reserved) {

        // get() returns null once the owner has been collected, and null matches neither
        // instanceof test, so the event is dropped.
        Object videoObj = ((WeakReference) weakThis).get();
        if (videoObj instanceof VideoManager) {
            VideoManager vplayer = (VideoManager) videoObj;
            vplayer.streamInfoCallback(type, dataLen, spid, usrid, data, reserved);

        } else if (videoObj instanceof VideoPlayer) {
            VideoPlayer vplayer = (VideoPlayer) videoObj;
            vplayer.streamInfoCallback(type, dataLen, spid, usrid, data, reserved);
        }
    }
}
