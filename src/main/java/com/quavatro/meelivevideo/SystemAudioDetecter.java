/*
 * Watches the device's mixed audio output through an Android Visualizer and tells the attached
 * AudioSender which capture level to use: reduceLevel while playback is heard, 0 once it stops.
 * One shared instance comes from getInstance. Callers set the sender and level, then call
 * createVisualizer and startVisualizer, and finally stopVisualizer, which releases the Visualizer
 * and drops the sender. A level change needs ten waveform callbacks in a row of the same kind, and
 * capLevelChangeState keeps the same level from being sent again until the other case has been
 * reached.
 */
package com.quavatro.meelivevideo;

import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.util.Log;

import java.nio.ByteBuffer;

public class SystemAudioDetecter {

    private static SystemAudioDetecter instance = null;
    private Visualizer audioOutput = null;
    AudioTrack visualizedTrack = null;
    private AudioSender audioSender;
    /**
     * Consecutive-callback counters; each one is reset to zero when a callback of the opposite
     * kind arrives.
     */
    private int hasAudioOutputCount = 0;
    private int noAudioOutputCount = 0;
    /**
     * 0 means no level sent yet, 1 means reduceLevel was sent, 2 means level 0 was sent.
     */
    private int capLevelChangeState = 0;
    private ByteBuffer mByteBuffer;
    private int reduceLevel = 4;

    public synchronized static SystemAudioDetecter getInstance() {
        if (instance == null) {
            Log.e("ljc", "new SystemAudioDetecter");
            instance = new SystemAudioDetecter();
        }
        return instance;
    }

    public native static void initNative();

    public native static void releaseNative();

    public native static int getPCMPower(byte[] buffer, int len);

    public void setAudioSender(AudioSender aSender) {
        audioSender = aSender;
    }

    /**
     * Values outside 0..10 are ignored, and the previous level is kept without notice.
     */
    public void setReduceLevel(int level) {
        if ((level >= 0) && (level <= 10))
            reduceLevel = level;
    }

    /**
     * Does nothing while a Visualizer already exists; after stopVisualizer it can build a new one.
     * Counters and capLevelChangeState are not reset here, so a new Visualizer carries on from the
     * earlier state.
     */
    public void createVisualizer() {
        if (audioOutput == null) {
            // Session 0 attaches to the global output mix rather than to a single player.
            audioOutput = new Visualizer(0);
            // Registered at the maximum capture rate, with waveform capture on and FFT capture
            // off, so only onWaveFormDataCapture receives data.
            audioOutput.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                  int samplingRate) {


                    // A first sample of 0x80 (unsigned 8-bit midpoint) means no system audio output
                    if ((byte) 0x80 != bytes[0]) {
                        noAudioOutputCount = 0;
                        ++hasAudioOutputCount;
                        // Example: after the tenth non-silent buffer in a row the state becomes 1
                        // and reduceLevel is sent once. An eleventh buffer sends nothing more,
                        // because the state is already 1.
                        if ((hasAudioOutputCount >= 10) && (null != audioSender) && (1 != capLevelChangeState)) {
                            capLevelChangeState = 1;
                            audioSender.setCaptureAudioLevel(reduceLevel);
                        }
                    } else {
                        // A single silent buffer clears hasAudioOutputCount, so a short gap in
                        // playback restarts the count toward ten.
                        ++noAudioOutputCount;
                        hasAudioOutputCount = 0;
                        if ((noAudioOutputCount >= 10) && (null != audioSender) && (2 != capLevelChangeState)) {
                            capLevelChangeState = 2;
                            audioSender.setCaptureAudioLevel(0);
                        }
                    }

                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                             int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate(), true, false);

            Log.e("ljc", "createVisualizer over");
        }
    }

    public void startVisualizer() {
        if (audioOutput != null) {
            audioOutput.setEnabled(true);
        }

    }

    /**
     * Clearing audioSender means a later createVisualizer needs setAudioSender again before any
     * level changes are sent.
     */
    public void stopVisualizer() {
        if (audioOutput != null) {
            audioOutput.setEnabled(false);

            audioOutput.release();
            audioOutput = null;
            audioSender = null;
            Log.e("ljc", "stopVisualizer");
        }
    }

    /**
     * Repeats the stopVisualizer teardown if the Visualizer was never stopped.
     */
    @SuppressWarnings("deprecation")
    protected void finalize() throws  Throwable  {
        Log.e("ljc", "SystemAudioDetecter finalize ");
	    if (audioOutput != null) {
            audioOutput.setEnabled(false);
	
	        audioOutput.release();
	        audioOutput = null;
	        audioSender = null;
		}
    }

}
