/*
 * Wraps android.media.AudioTrack and, for one stream shape, routes written PCM into a shared path
 * instead of the platform track. Each instance always owns a platform track, local. A track
 * created at 48000 Hz with channelConfig 12 and audioFormat 2 also registers a Pipe with the
 * MultiAudioTracksManager that all instances share, and write() then goes to that pipe. Every
 * other method delegates straight to local, so play, pause, stop and flush act on the platform
 * track whichever path write takes. Only release() unregisters the pipe.
 */
package com.quavatro.meelivevideo;

import android.media.PlaybackParams;

public class AudioTrack {
    private android.media.AudioTrack local;
    /**
     * Static, so one manager holds the pipes of every wrapper instance in the process.
     */
    private static MultiAudioTracksManager mMultiAudioTracksManager = new MultiAudioTracksManager();
    private Pipe pipe;

    public AudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes,
            int mode) throws IllegalArgumentException {
        local = new android.media.AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes,
                mode);
        // 12 and 2 are the platform's CHANNEL_OUT_STEREO and ENCODING_PCM_16BIT, so only 48 kHz
        // 16-bit stereo gets a pipe. For example, 44100 Hz stereo leaves pipe null and writes go
        // to local. The pipe takes its format values from local, but buffer size and mode from the
        // arguments.
        if (48000 == sampleRateInHz && channelConfig == 12 && 2 == audioFormat) {
            pipe = mMultiAudioTracksManager.addOneTrack(
                    local.getStreamType(),
                    local.getSampleRate(),
                    local.getChannelConfiguration(),
                    local.getAudioFormat(),
                    bufferSizeInBytes,
                    mode);
            System.out.println("ldq:==================AudioTrack start=====1");
        }
    }

    public AudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes,
            int mode, int sessionId) throws IllegalArgumentException {

        local = new android.media.AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes,
                mode, sessionId);
        // Same rule as the other constructor; sessionId reaches only the platform track and is not
        // passed to the manager.
        if (48000 == sampleRateInHz && channelConfig == 12 && 2 == audioFormat) {
            pipe = mMultiAudioTracksManager.addOneTrack(
                    local.getStreamType(),
                    local.getSampleRate(),
                    local.getChannelConfiguration(),
                    local.getAudioFormat(),
                    bufferSizeInBytes,
                    mode);
            System.out.println("ldq:==================AudioTrack start=====2");
        }
    }

    public void release() {
        // The pipe leaves the shared manager before it is released and is then nulled, so a second
        // release() skips this block and only repeats local.release().
        if (pipe != null) {
            mMultiAudioTracksManager.removeTrack(pipe);
            pipe.release();
            pipe = null;
        }
        local.release();
    }

    protected void finalize() {}

    public static float getMinVolume() {
        return android.media.AudioTrack.getMinVolume();
    }

    public static float getMaxVolume() {
        return android.media.AudioTrack.getMaxVolume();
    }

    public PlaybackParams getPlaybackParams() {
        return local.getPlaybackParams();
    }

    public static int getNativeOutputSampleRate(int streamType) {
        return android.media.AudioTrack.getNativeOutputSampleRate(streamType);
    }

    public static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        return android.media.AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    }

    public int getAudioSessionId() {
        return local.getAudioSessionId();
    }

    @Deprecated
    public int setStereoVolume(float leftGain, float rightGain) {
        return local.setStereoVolume(leftGain, rightGain);
    }

    public void setPlaybackParams(PlaybackParams params) {
        local.setPlaybackParams(params);
    }

    public void play() throws IllegalStateException {
        local.play();
    }

    public void stop() throws IllegalStateException {
        local.stop();
    }

    public void pause() throws IllegalStateException {
        local.pause();
    }

    public void flush() {
        local.flush();
    }

    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // With a pipe, the platform track gets no data from this method, and the result is
        // whatever pipe.write reports.
        if (pipe == null)
            return local.write(audioData, offsetInBytes, sizeInBytes);
        else
            return pipe.write(audioData, offsetInBytes, sizeInBytes);
    }

    public int getStreamType() {
        return local.getStreamType();
    }

    public int getSampleRate() {
        return local.getSampleRate();
    }

    public int getPlaybackRate() {
        return local.getPlaybackRate();
    }

    public int setPlaybackRate(int sampleRateInHz) {
        return local.setPlaybackRate(sampleRateInHz);
    }

    public static native void AudioPlayDataCallback(byte data[], int offset, int size);
}
