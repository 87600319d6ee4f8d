/*
 * Runs an x264-mode transcode through a delegate VideoTranscoder built with the same arguments as
 * the superclass. userSuper picks the target for process, stop and setProgressListener; at its
 * initial false, every call goes to mVideoTranscoder, so the listener and stop act on the running
 * job.
 */
package com.quavatro.meelivevideo;

public class FilterX264Transcoder extends VideoTranscoder{
    private boolean userSuper = false;
    private VideoTranscoder mVideoTranscoder;
    public FilterX264Transcoder(final String inputFileName, final String outputPath, final String outputFileName, final int bitrate, float video_duration, boolean hard_encode, boolean hard_decode) {
        super(inputFileName, outputPath, outputFileName, bitrate, video_duration, hard_encode, hard_decode,2);
        // The trailing 2 passes the same mode code that the superclass gets.
        mVideoTranscoder = new VideoTranscoder(inputFileName, outputPath, outputFileName, bitrate, video_duration, hard_encode, hard_decode,2);
    }
    
    public FilterX264Transcoder(String input, String outputVideo, String cover, String config) {
        // The mode is added to config as one more &-joined parameter.
        super(input, outputVideo, cover, config+"&mode=transcoder_x264");
        mVideoTranscoder = new VideoTranscoder(input, outputVideo, cover, config+"&mode=transcoder_x264");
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
