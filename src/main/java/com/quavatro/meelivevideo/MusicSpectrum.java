package com.quavatro.meelivevideo;

import java.lang.ref.WeakReference;

/**
 * Reads a music file in the engine's native library and reports its loudness along the track
 * (MusicPower(level, time in ms)), for the music wave of the record screens.
 */
public class MusicSpectrum {
    static {
        VideoEngine.loadLibraries();
    }

    public interface MusicSpectrumListenr {
        void MusicPower(int power, long time);
    }

    private MusicSpectrumListenr mListener;
    private long mNativeContext; // accessed by native methods

    public void setMusicSpectrumLister(MusicSpectrumListenr listener) {
        mListener = listener;
    }

    /** Starts reading path; a report every intervalMs of music. */
    public void musicspectrum_open(String path, int intervalMs) {
        _open(new WeakReference<MusicSpectrum>(this), path, intervalMs);
    }

    public void musicspectrum_close() {
        _close();
        mListener = null;
    }

    private native void _open(Object weakThis, String path, int intervalMs);

    private native void _close();

    /** Called from native code with each level. */
    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object weakThis, int power, long time) {
        MusicSpectrum spectrum = ((WeakReference<MusicSpectrum>) weakThis).get();
        if (spectrum != null && spectrum.mListener != null) {
            spectrum.mListener.MusicPower(power, time);
        }
    }
}
