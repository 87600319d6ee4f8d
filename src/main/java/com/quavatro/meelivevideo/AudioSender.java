/*
 * Java side of a native audio sending engine; nearly every method is a native call, and the Java
 * code only loads the libraries, creates the native peer and relays native events to a listener.
 * The static initializer loads the libraries and runs native_init once per class load, then each
 * constructor calls native_setup with a weak reference to the owning VideoEngine. release() and
 * finalization each hand off to their own native call.
 */
package com.quavatro.meelivevideo;

import java.lang.ref.WeakReference;

public class AudioSender {

    /**
     * Nine consecutive levels from 0 to 8, with tone_no at 4 in the middle and four steps on each
     * side.
     */
    public static final int tone_lower_four = 0;
    public static final int tone_lower_three = 1;
    public static final int tone_lower_two = 2;
    public static final int tone_lower_one = 3;
    public static final int tone_no = 4;
    public static final int tone_higher_one = 5;
    public static final int tone_higher_two = 6;
    public static final int tone_higer_three = 7;
    public static final int tone_higer_four = 8;

    public static final String TAG = "AudioSender-java";
    /**
     * Apart from env_none at 0, these values run from 5 to 10 with no gap, so 1 to 4 are not named
     * here.
     */
    public static final int env_none = 0;
    public static final int env_low = 5;
    public static final int env_round = 6;
    public static final int env_high = 7;
    public static final int env_pop = 8;
    public static final int env_holl = 9;
    public static final int env_vacant = 10;

    public   native void setEncodeType(int val);
    public   native void setEnvironment(int val);
    public   native void playMusic(String path, long offset);
    public   native void stopMusic();
    public   native void pauseRecordWaveFile(boolean outside);
    public   native void setWaveFilePath(String path, int flags);
    public   native void setMusicTone(int level);
    public   native void startSend(int samplerate,int channels,int bitrate);
    public   native void stopSend();
    public   native void setAudioMute(boolean mute);
    public   native void setSendLink(int link);
    public   native void setAudioSpeed(float speed);
    public   native void setMusicGain(float vol);
    public   native void setVoiceGain(float vol);
    public   native void setAudioParams(int samplerate,int channels,int bitrate);
    public   native void setSendMP4();
    public   native void setEnableSpeechEngine(boolean enable);
    public   native void setAudioEffectParams(String effectJson);

    private  static native void native_init();
    private  native void native_setup(Object audio_sender_this);
    private  native void native_finalize();
    public   native void setHeadphone(boolean val);
    public   native void setCaptureAudioLevel(int level);

    public native String getMusicPath();
    public native int getMusicTime();
    public native int getPlayTime();
    public native long getMusicPos();

    private native void _release();
    public native void setAECEnable(boolean enable);

    private RecordAudioManager.SpectrumListenr mLister;
    /**
     * Stores the listener read by postEventFromNative; passing null stops delivery, because that
     * method checks for null before each call.
     */
    public void setSpectrumLister(RecordAudioManager.SpectrumListenr lister){
        mLister = lister;
    }
    public native int getVoicePower();

    public native void resetPublishParams();
    /**
     * No Java code in this class calls this private method. It passes only packedRatio and bitRate
     * on to AudioPower.
     */
    private void postEventFromNative(int packedRatio, long bitRate, long voiceLevel) {
        if (mLister != null) {
            mLister.AudioPower(packedRatio, bitRate);
        }
    }

    public native Object getRecorderObj();

    public native void collectPublishInfo();

    private int mNativeContext; // accessed by native methods
    static {
        // The libraries must be loaded before native_init runs, because a native method cannot be
        // bound until its library is present.
        VideoEngine.loadLibraries();
        native_init();
    }
    /**
     * The engine is wrapped in a WeakReference, so the native peer does not by itself keep the
     * VideoEngine reachable.
     */
    public AudioSender(VideoEngine videoengine) {
        native_setup(new WeakReference<VideoEngine>(videoengine));
    }

    public int getmNativeContext(){
        return mNativeContext;
    }

    /**
     * super.finalize() runs first, so the native teardown is the last step of finalization.
     */
    protected void finalize() throws Throwable {
        android.util.Log.e("ljc", "as finalize call!!!!!!" );
        super.finalize();
        native_finalize();
    }

    public void release() {
        android.util.Log.e("ljc", "as release call!!!!!!" );
        _release();
    }
}
