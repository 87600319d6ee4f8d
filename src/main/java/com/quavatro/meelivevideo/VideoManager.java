package com.quavatro.meelivevideo;

import android.content.Context;
import android.os.Environment;

import com.quavatro.meelivevideo.zego.ZegoFactory;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;

import java.io.File;

/**
 * The media engine of one live screen: camera preview, encoding and sending, music and voice
 * effects, on the engine's SDKs. This file holds, so far, the engine-wide parts: the SDK log
 * folder and its switch, the audio rooms' long-lived link room, the event listener, and the
 * stream-dispatch answer that KronosRoom hands to it.
 */
public class VideoManager {
    /** Folder of the media SDK's log (LogcatHelper) and the player's global cache. */
    public static String mLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "inke" + File.separator + "medialog";

    private final Context mContext;
    private VideoEvent.EventListener mEventListener;
    private String mSwitchUrl;

    public VideoManager(Context context) {
        mContext = context;
    }

    public static void startSDKLog() {
        LogcatHelper.getInstance(null).start();
    }

    public static void stopSDKLog() {
        LogcatHelper.getInstance(null).stop();
    }

    /** An audio room stays in its link room for its whole life: audience role (2), its own id as stream. */
    public static void loginToLongTimeRoom(String roomId) {
        IZegoSaber saber = ZegoFactory.getZegoWrapper(ZegoFactory.AUDIO_LIVE);
        saber.loginToLongTimeRoom(roomId, roomId, 2);
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        mEventListener = listener;
    }

    /** The new send address after a switch (event 502 asks for one). */
    public void setSwitchUrlMessage(String url) {
        mSwitchUrl = url;
    }

    /** The answer of a stream dispatch request (KronosRoom): an error is reported as event 3. */
    public void streamInfoCallback(int type, int dataLen, long spid, long usrid, String data, int reserved) {
        Log.i("VideoManager", "stream info type:" + type + " len:" + dataLen + " data:" + data);
        if (type != 0 && mEventListener != null) {
            mEventListener.onVideoEvent(3);
        }
    }
}
