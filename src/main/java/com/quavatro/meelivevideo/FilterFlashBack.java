/*
 * Runs a flashback-mode transcode by building a VideoTranscoder twice from the same arguments:
 * once as this object's superclass and once as a separate delegate. process, stop and
 * setProgressListener each pick one of the two by userSuper; while it stays false as initialized,
 * all three go to the delegate, so stop and the listener reach the job that process runs.
 */
package com.quavatro.meelivevideo;

/** * * * 短视频滤镜相关 ======================================================================= * * */

public class FilterFlashBack extends VideoTranscoder{
    /**
     * True sends each overridden call to the superclass, false to mVideoTranscoder.
     */
    private boolean userSuper = false;
    private VideoTranscoder mVideoTranscoder;
    public FilterFlashBack(final String inputFileName, final String outputPath, final String outputFileName, final int bitrate, float video_duration, boolean hard_encode, boolean hard_decode) {
        super(inputFileName, outputPath, outputFileName, bitrate, video_duration, hard_encode, hard_decode,1);
        mVideoTranscoder = new VideoTranscoder(inputFileName, outputPath, outputFileName, bitrate, video_duration, hard_encode, hard_decode,1);
    }

    public FilterFlashBack(String input, String outputVideo, String cover, String config) {
        // Adds the mode as one more &-joined parameter at the end of config.
        super(input, outputVideo, cover, config+"&mode=transcoder_flashback");
        mVideoTranscoder = new VideoTranscoder(input, outputVideo, cover, config+"&mode=transcoder_flashback");
    }

    @Override
    public int process() {
        return userSuper?super.process():mVideoTranscoder.process();
    }

    @Override
    public void stop() {
        if(userSuper){
            super.stop();
        }else{
            mVideoTranscoder.stop();
        }
    }

    @Override
    public void setProgressListener(ProgressListener l) {
        if (userSuper){
            super.setProgressListener(l);
        }else{
            mVideoTranscoder.setProgressListener(l);
        }
    }
}
