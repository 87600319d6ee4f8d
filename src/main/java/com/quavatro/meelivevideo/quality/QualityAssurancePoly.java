/*
 * Each setter writes its fields into one JSONObject through put, so a later call overwrites the
 * same key (server_ip is written by three setters, url by two). Stalls are counted in fields and
 * copied into the record only at submit. A submit leaves the record in place, so its keys carry
 * into the next report until resetData or _release replaces it.
 */
package com.quavatro.meelivevideo.quality;

import com.quavatro.meelivevideo.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quality record of one player or sender: the player and the link senders put what they see
 * (stream address, server, sizes, bitrates, stalls, open times) in it, and each submit writes the
 * record as one JSON line to the media SDK log under its log type, then the per-report counters
 * start again. The last push record is kept for getMediaSdkPushInfo.
 */
public class QualityAssurancePoly {
    private static final String TAG = "QualityAssurance";
    /**
     * Static, so every instance in the process shares it: the latest submit of any record marked
     * as push wins.
     */
    private static String sLastPushInfo = "";

    /**
     * Kept per instance, unlike the process-wide value in QualityAssurance; a play reporter made
     * by BaseLiveImpl gets 512.
     */
    private int mLogType;
    private JSONObject mRecord = new JSONObject();
    private long mStartTime;
    private long mInterruptStart;
    private int mInterruptCount;
    private long mInterruptDuration;

    public void changeLogType(int logType) {
        mLogType = logType;
    }

    public int getLogType() {
        return mLogType;
    }

    /**
     * org.json refuses some values, such as NaN or infinite doubles, with JSONException; the
     * failure is logged and the key is left as it was, so no setter throws.
     */
    private void put(String key, Object value) {
        try {
            mRecord.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "put " + key + " failed: " + e);
        }
    }

    /**
     * mStartTime is not cleared here, so setConnectionFinish after a reset still measures from the
     * old start unless setStartTimeNode is called again.
     */
    public void resetData() {
        mRecord = new JSONObject();
        mInterruptCount = 0;
        mInterruptDuration = 0;
        mInterruptStart = 0;
    }

    public void setStartTimeNode() {
        mStartTime = System.currentTimeMillis();
        put("start_time", mStartTime);
    }

    public void setStreamURL(boolean push, String streamUrl, String realUrl, String serverIp, boolean fastServer) {
        put("push", push);
        put("url", streamUrl);
        put("real_url", realUrl);
        put("server_ip", serverIp);
        put("fast_server", fastServer);
    }

    public void setServerIP(String serverIp) {
        put("server_ip", serverIp);
    }

    public void setConnectionFinish() {
        // Milliseconds since setStartTimeNode: a start at 10000 and a finish at 10450 gives 450,
        // and 0 means no start was ever taken.
        put("connect_time", mStartTime > 0 ? System.currentTimeMillis() - mStartTime : 0);
    }

    public void setVideoSize(int width, int height) {
        put("width", width);
        put("height", height);
    }

    public void setStreamBitrate(int bitrate, int audioCachedDuration) {
        put("stream_bitrate", bitrate);
        put("audio_cache", audioCachedDuration);
    }

    public void setNetworkBitrate(int bitrate) {
        put("net_bitrate", bitrate);
    }

    public void setVideoBitrate(int bitrate) {
        put("video_bitrate", bitrate);
    }

    public void setVideoFrameRate(int frameRate) {
        put("video_fps", frameRate);
    }

    public void setCaptureFrameRate(int frameRate) {
        put("capture_fps", frameRate);
    }

    public void setSendBytesPerSecond(int bytes) {
        put("send_bps", bytes);
    }

    public void setCustomStreamId(String streamId, String userIdentify) {
        put("stream_id", streamId);
        put("user", userIdentify);
    }

    public void setCustomJsonString(String json) {
        put("custom", json);
    }

    public void setCdnCacheInfo(long cdnTime, long interval, long size, long diff, long coming, long zeroAddCount) {
        put("cdn_time", cdnTime);
        put("cdn_interval", interval);
        put("cdn_size", size);
        put("cdn_diff", diff);
        put("cdn_coming", coming);
        put("cdn_zero_add", zeroAddCount);
    }

    public void setKronosPlayInfo(String json) {
        put("kronos", json);
    }

    public void setPowerInfoDiffTime(int diff) {
        put("power_diff", diff);
    }

    public void setPowerInfoBuffTime(int buff) {
        put("power_buff", buff);
    }

    public void setPlayerOpenDetailTimeInfo(String detail) {
        put("open_detail", detail);
    }

    /** A stall starts. */
    public void setInteruption() {
        // Each call adds one to the count and takes the stall's start time.
        mInterruptStart = System.currentTimeMillis();
        mInterruptCount++;
    }

    /** A stall ends. */
    public void setContinue() {
        // Without an open stall the start is 0 and nothing is added; clearing it afterwards means
        // a repeated setContinue adds nothing. For example, a stall at 5000 and a continue at 5750
        // add 750 ms.
        if (mInterruptStart > 0) {
            mInterruptDuration += System.currentTimeMillis() - mInterruptStart;
            mInterruptStart = 0;
        }
    }

    public void setShortVideoDownloadInfo(String serverIp, String speed, String fileSize, String vid, String url) {
        put("server_ip", serverIp);
        put("speed", speed);
        put("file_size", fileSize);
        put("vid", vid);
        put("url", url);
    }

    public void setShortVideoPlayInfo(String bitrate, String duration) {
        put("bitrate", bitrate);
        put("duration", duration);
    }

    public void setShortVideoPlayCacheDuration(String downloadTime) {
        put("download_time", downloadTime);
    }

    /**
     * Writes the stall totals into the record, then logs a line such as open type=512 {...}: the
     * kind, the log type and the JSON.
     */
    private void submit(String kind) {
        put("stall_count", mInterruptCount);
        put("stall_ms", mInterruptDuration);
        String line = kind + " type=" + mLogType + " " + mRecord.toString();
        // optBoolean is true only when setStreamURL stored push as true, so play records never
        // replace the last push info.
        if (mRecord.optBoolean("push")) {
            sLastPushInfo = mRecord.toString();
        }
        Log.i(TAG, line);
        // Only the counters restart: a stall still open keeps its start time, and its length goes
        // into the next report when setContinue comes.
        mInterruptCount = 0;
        mInterruptDuration = 0;
    }

    public void submitPlayerOpenInfo() {
        submit("open");
    }

    public void submitNormalInfo() {
        submit("normal");
    }

    public void submitExceptionInfo() {
        submit("exception");
    }

    public void submitInitStreamLog() {
        submit("init_stream");
    }

    public void submitShortVideoInfo() {
        submit("short_video");
    }

    /** The record is done with: drops what it holds. */
    public void _release() {
        resetData();
    }

    /** The last push record submitted in this process, "" before any. */
    public String getMediaSdkPushInfo() {
        return sLastPushInfo;
    }
}
