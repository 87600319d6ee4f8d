/*
 * Runs a native video transcode. The constructors store input and output names plus either
 * explicit encoding parameters or a config string. process() creates a native handle, using the
 * config whenever it is non-empty, runs it to completion on the calling thread, destroys it and
 * clears the handle. stop() can be called from another thread to ask the running native job to
 * stop. mHandle is the shared state between the two, guarded by lock, and a nonzero value also
 * makes a second process() call return -1. Progress text arriving in processInfo is parsed to an
 * int and passed to the listener.
 */
package com.quavatro.meelivevideo;

public class VideoTranscoder {

    private String mInputFileName = "";
    private String mOutputPath = "";
    private String mOutputFileName = "";
    /**
     * The -1 defaults stay in place when the config constructor is used, so a null or empty config
     * sends bitrate -1 and quality -1 to createNativeTranscoder.
     */
    private int mBitrate = -1;
    private float mVideoQuality = -1;
    private boolean mEnableHardEncode = false;
    private boolean mEnableHardDecode = false;

    /**
     * 0 means no native transcoder exists; it is nonzero from creation in process() until
     * process() or stop() resets it, and is read and written only under lock.
     */
    private long mHandle = 0;
    private ProgressListener mProgressListener = null;
    private Object lock = new Object();
    private int mFlag = 0;
    /**
     * An empty string selects the parameter path in process(); a non-empty one selects
     * createNativeTranscoderWithConfig.
     */
    private String mConfig = "";

    /**
     * Leaves every field at its default, so process() would take the parameter path with empty
     * names, bitrate -1, quality -1, both hardware flags false and flag 0.
     */
    protected VideoTranscoder() {
    }

    public VideoTranscoder(String inputFilePath, String outputPath,
                           String outputFileName, int bitrate, float videoQuality,
                           boolean isHardEncode, boolean isHardDecode, int flag) {

        this.mInputFileName = inputFilePath;
        this.mOutputPath = outputPath;
        this.mOutputFileName = outputFileName;
        this.mBitrate = bitrate;
        this.mVideoQuality = videoQuality;
        this.mEnableHardEncode = isHardEncode;
        this.mEnableHardDecode = isHardDecode;
        this.mFlag = flag;
    }

    public VideoTranscoder(String inputFilePath, String outputPath,
                           String outputFileName, String config) {
        this.mInputFileName = inputFilePath;
        this.mOutputPath = outputPath;
        this.mOutputFileName = outputFileName;
        // A null config is kept as the empty default, which makes process() fall back to the
        // parameter path instead of throwing on mConfig.length().
        if (null != config) {
            this.mConfig = config;
        }
    }

    public VideoTranscoder(String inputFilePath, String outputPath,
                           String outputFileName, int bitrate, float videoQuality,
                           boolean isHardEncode, boolean isHardDecode) {

        // Same as the eight-argument form with flag 0.
        this(inputFilePath, outputPath, outputFileName, bitrate, videoQuality, isHardEncode, isHardDecode, 0);
    }


    public interface ProgressListener {
        void progress(int progress);
    }

    /**
     * Blocks until the native job ends and returns its result. It returns -1 when a job is already
     * active or when native creation returns a 0 handle.
     */
    public int process() {
        synchronized (lock){
            if(mHandle != 0){
                return -1;
            }
        }
        int ret = -1;
        long handle;
        synchronized (lock) {
            // This check under the same lock as creation is the one that decides; the earlier
            // check only returns early without creating anything.
            if(mHandle != 0){
                return -1;
            }
            if(mConfig.length()>0){
                mHandle = createNativeTranscoderWithConfig(this.mInputFileName, this.mOutputPath,
                        this.mOutputFileName, this.mConfig);
            }else{
                mHandle = createNativeTranscoder(this.mInputFileName, this.mOutputPath,
                        this.mOutputFileName, this.mBitrate, this.mVideoQuality, this.mEnableHardEncode,
                        this.mEnableHardDecode, this.mFlag);
            }
            // Copies the handle to a local, so the destroy below still uses the right handle even
            // if stop() has meanwhile set mHandle to 0.
            handle = mHandle;
        }
        if (0 != handle) {
            // The native start runs outside the lock, which lets stop() take the lock and call
            // stopNativeTranscoder while this call is still blocked.
            ret = startNativeTranscoder(handle);
            destroyNativeTranscoder(handle);
            synchronized (lock) {
                mHandle = 0;
            }
        }
        return ret;
    }

    /**
     * Asks the active native job, if any, to stop; process() still destroys its own copy of the
     * handle once startNativeTranscoder returns.
     */
    public void stop() {
        synchronized (lock) {
            if (0 != mHandle) {
                stopNativeTranscoder(mHandle);
            }
            // Reset even when it was already 0, so repeated stop() calls are harmless.
            mHandle = 0;
        }
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a plain integer, such as
     * "50%"; with no listener set the text is not parsed at all.
     */
    private void processInfo(String result) {
        if (null != mProgressListener) {
            mProgressListener.progress(Integer.parseInt(result));
        }
    }

    private native long createNativeTranscoder(String inputFileName, String outputPath,
                                               String outputFileName, int bitrate,
                                               float videoQuality, boolean enableHardEncode,
                                               boolean enableHardDecode, int flag);

    private native long createNativeTranscoderWithConfig(String inputFileName, String outputPath, String outputFileName, String config);

    private native void destroyNativeTranscoder(long nativeHandle);

    private native int startNativeTranscoder(long nativeHandle);

    private native int stopNativeTranscoder(long nativeHandle);
}
