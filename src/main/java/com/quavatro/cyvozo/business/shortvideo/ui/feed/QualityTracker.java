/*
 * Collects playback quality records for short videos and sends them as tracking events once the
 * player's statistics arrive as JSON. recordDownloadStart, recordDownloadError, recordLiveStart
 * and recordOpenStart store a model in one of three maps, keyed by a mark string. Recording again
 * with the same mark replaces the earlier entry. reportQuality removes the download and open
 * entries for its exact mark. It reports buffering entries whose mark shares the same prefix
 * before the first underscore and drops every other buffering entry. It finally evicts whatever in
 * the three maps is older than 20 seconds. A record is reported only if it was stored before the
 * matching reportQuality call.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.feed;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedStreamBuff;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedStreamDownload;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedStreamOpen;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 短视频质量检测
 */
public class QualityTracker {
    private static final String tag = QualityTracker.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static final QualityTracker instance = new QualityTracker();

    // 各项缓存数据
    private ConcurrentHashMap<String, LogModel> bufferLogs;
    /**
     * Keyed by full mark like the others, but matched at report time only by the part before the
     * first underscore.
     */
    private ConcurrentHashMap<String, LogModel> liveLogs;
    private ConcurrentHashMap<String, LogModel> openLogs;

    private QualityTracker() {
        bufferLogs = new ConcurrentHashMap<>();
        liveLogs = new ConcurrentHashMap<>();
        openLogs = new ConcurrentHashMap<>();
    }

    public static QualityTracker getInstance() {
        return instance;
    }

    public void recordDownloadStart(FeedUserInfoModel feedInfo, String mark) {
        // An empty mark or a missing feed is silently ignored, so nothing is recorded to report
        // later.
        if (TextUtils.isEmpty(mark) || feedInfo == null) {
            return;
        }

        DownloadLogModel model = new DownloadLogModel();
        // Shares bufferLogs with recordDownloadError, so whichever of the two runs last for a mark
        // decides the reported status.
        model.succeeded = true;
        model.feedInfo = feedInfo;
        model.timestamp = System.currentTimeMillis();
        bufferLogs.put(mark, model);
    }

    public void recordDownloadError(int errorCode, FeedUserInfoModel feedInfo, String mark) {
        if (TextUtils.isEmpty(mark) || feedInfo == null) {
            return;
        }

        DownloadLogModel model = new DownloadLogModel();
        model.errorCode = errorCode;
        model.succeeded = false;
        model.feedInfo = feedInfo;
        model.timestamp = System.currentTimeMillis();
        bufferLogs.put(mark, model);
    }

    /**
     * Synchronized on the instance, as reportQuality is, so it cannot run while reportLiveQuality
     * iterates and clears liveLogs.
     */
    public synchronized void recordLiveStart(FeedUserInfoModel feedInfo, long duration, String backupUrl, String mark) {
        if (TextUtils.isEmpty(mark) || feedInfo == null) {
            return;
        }

        LiveLogModel model = new LiveLogModel();
        model.feedInfo = feedInfo;
        model.duration = duration;
        model.url = backupUrl;
        model.timestamp = System.currentTimeMillis();
        liveLogs.put(mark, model);
    }

    public void recordOpenStart(FeedUserInfoModel feedInfo, String status, String url, String mark, String time) {
        if (TextUtils.isEmpty(mark) || feedInfo == null) {
            return;
        }

        OpenLogModel model = new OpenLogModel();
        model.status = status;
        model.feedInfo = feedInfo;
        model.url = url;
        // The caller's time string is kept unchanged and later sent as duration_ms of the open
        // event.
        model.duration = time;
        model.timestamp = System.currentTimeMillis();
        openLogs.put(mark, model);
    }

    /**
     * Falls back to "0" when the key is absent (getString throws) or the value is empty, so the
     * numeric parsing done by callers gets a valid input.
     */
    private String getStringOrZero(JSONObject jo, String key) {
        try {
            String v = jo.getString(key);
            if (TextUtils.isEmpty(v)) {
                v = "0";
            }
            return v;
        } catch (Throwable e) {
            return "0";
        }
    }

    /**
     * Cuts everything from the first dot, e.g. "12.7" becomes "12"; a dot in first position gives
     * "", and null or empty input comes back unchanged.
     */
    private String trimDecimal(String videoDuration) {
        if (!TextUtils.isEmpty(videoDuration)) {
            int i = videoDuration.indexOf(".");
            if (i >= 0) {
                videoDuration = videoDuration.substring(0, i);
            }
        }
        return videoDuration;
    }

    /**
     * 根据mark上报之前记录的各项质量数据
     * @param data JSON数据
     */
    public synchronized void reportQuality(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            // A missing "mark" makes getString throw; the outer catch logs it and nothing is
            // reported or evicted.
            String imdMark = jo.getString("mark");
            if (TextUtils.isEmpty(imdMark)) {
                return;
            }

            // Video id is the mark's prefix before the first underscore, e.g. "123_4" gives "123";
            // a mark without an underscore is used whole.
            String vid = imdMark.split("_")[0];

            // 下载信息
            LogModel logModel = bufferLogs.remove(imdMark);
            DownloadLogModel shortVideoLogModel = null;
            if (logModel instanceof DownloadLogModel) {
                shortVideoLogModel = (DownloadLogModel) logModel;
                reportDownloadQuality(jo, shortVideoLogModel);
            }

            // 开启时间信息
            LogModel openModel = openLogs.remove(imdMark);
            OpenLogModel openTimeQualityModel = null;
            if (openModel instanceof OpenLogModel) {
                openTimeQualityModel = (OpenLogModel) openModel;
                reportOpenQuality(jo, openTimeQualityModel);
            }

            // 缓冲信息
            if (liveLogs != null && liveLogs.size() > 0) {
                reportLiveQuality(jo, vid);
            }

            // 清除超过20秒的记录
            final int expiredMills = 20 * 1000;
            evictStale(expiredMills, bufferLogs);
            evictStale(expiredMills, liveLogs);
            evictStale(expiredMills, openLogs);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

    private void evictStale(long expiredTime, ConcurrentHashMap<String, LogModel> map) {
        if (map != null && !map.isEmpty()) {
            Iterator<Map.Entry<String, LogModel>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LogModel> entry = iterator.next();
                String mark = entry.getKey();
                LogModel logModel = entry.getValue();
                // An entry is stale once timestamp plus 20000 is below now: stored at 1000, it
                // survives at 21000 and is removed at 21001. Removing during iteration is
                // permitted by ConcurrentHashMap's weakly consistent iterator.
                if (logModel != null && logModel.timestamp + expiredTime < System.currentTimeMillis()) {
                    map.remove(mark);
                }
            }
        }
    }

    // 上报与当前vid相同的记录，并移除全部记录
    private void reportLiveQuality(JSONObject jo, String currentVid) {
        try {
            Iterator<Map.Entry<String, LogModel>> iterator = liveLogs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LogModel> entry = iterator.next();
                String fullMark = entry.getKey();
                String vid;
                vid = fullMark.split("_")[0];
                if (!TextUtils.isEmpty(vid) && TextUtils.equals(vid, currentVid)) {
                    LogModel logModel = entry.getValue();
                    LiveLogModel liveLogModel;
                    if (logModel != null && logModel instanceof LiveLogModel) {
                        liveLogModel = (LiveLogModel) logModel;
                        long duration = liveLogModel.duration;
                        String url = liveLogModel.url;
                        FeedUserInfoModel feedInfo = liveLogModel.feedInfo;
                        String bitrate = getStringOrZero(jo, "bitrate");
                        // Unlike the other fields there is no fallback: a missing "server_ip"
                        // throws, the catch ends the loop, and unvisited entries stay until
                        // evicted.
                        String ip = jo.getString("server_ip");
                        String videoDuration = trimDecimal(getStringOrZero(jo, "video_duration"));
                        String speedByte = getStringOrZero(jo, "speed");
                        // Speed arrives in bytes and is integer-divided to kilobytes, e.g. "5000"
                        // gives "4"; a non-integer such as "12.5" throws NumberFormatException and
                        // ends the pass through the catch.
                        String speedKB = String.valueOf(Long.parseLong(speedByte) / 1024);
                        String loadSize = getStringOrZero(jo, "fsize");
                        TrackFeedStreamBuff liveQuality = new TrackFeedStreamBuff();
                        liveQuality.feed_id = Long.toString(feedInfo.feedId);
                        liveQuality.feed_uid = Integer.toString(feedInfo.uid);
                        liveQuality.source = String.valueOf(feedInfo.type);
                        liveQuality.url = url;
                        liveQuality.speed = speedKB;
                        liveQuality.fsize = loadSize;
                        liveQuality.load_type = "2";
                        liveQuality.server_ip = ip;
                        liveQuality.bit_rate = bitrate;
                        liveQuality.feed_duration_ms = videoDuration;
                        liveQuality.duration_ms = Long.toString(duration);
                        Trackers.sendTrackData(liveQuality);
                    }
                }
                // Runs for every entry, matched or not and whatever its type, which is what
                // empties the map in one pass.
                liveLogs.remove(fullMark);
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

    private void reportOpenQuality(JSONObject jo, OpenLogModel openTimeQualityModel) {
        try {
            String status = openTimeQualityModel.status;
            String url = openTimeQualityModel.url;
            String duration = openTimeQualityModel.duration;
            FeedUserInfoModel feedInfo = openTimeQualityModel.feedInfo;

            String bitrate = getStringOrZero(jo, "bitrate");
            // Same as the buffering report: a missing "server_ip" throws and this open event is
            // not sent, though its record is already removed.
            String ip = jo.getString("server_ip");
            String videoDuration = trimDecimal(getStringOrZero(jo, "video_duration"));
            String speedByte = getStringOrZero(jo, "speed");
            // Integer kilobytes from a byte count; a fractional speed string ends this report via
            // the catch.
            String speedKB = String.valueOf(Long.parseLong(speedByte) / 1024);
            String loadSize = getStringOrZero(jo, "fsize");
            TrackFeedStreamOpen openTimeQuality = new TrackFeedStreamOpen();
            openTimeQuality.feed_id = String.valueOf(feedInfo.feedId);
            openTimeQuality.status = status;
            openTimeQuality.duration_ms = duration;
            openTimeQuality.url = url;
            openTimeQuality.speed = speedKB;
            openTimeQuality.fsize = loadSize;
            openTimeQuality.load_type = "2";
            openTimeQuality.feed_uid = String.valueOf(feedInfo.uid);
            openTimeQuality.source = String.valueOf(feedInfo.type);
            openTimeQuality.server_ip = ip;
            openTimeQuality.bit_rate = bitrate;
            openTimeQuality.feed_duration_ms = videoDuration;
            openTimeQuality.errmsg = "";
            Trackers.sendTrackData(openTimeQuality);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

    private void reportDownloadQuality(JSONObject jo, DownloadLogModel shortVideoLogModel) {
        try {
            String bitrate = getStringOrZero(jo, "bitrate");
            String ip = jo.getString("server_ip");
            String videoDuration = trimDecimal(getStringOrZero(jo, "video_duration"));
            String speedByte = getStringOrZero(jo, "speed");
            String speedKB = String.valueOf(Long.parseLong(speedByte) / 1024);
            String loadSize = getStringOrZero(jo, "fsize");
            // Here the duration comes from the player JSON, whereas the open event uses the time
            // recorded earlier.
            String duration = getStringOrZero(jo, "duration");
            // The URL is read from the feed's content JSON field "mp4_url" rather than being
            // recorded with the download.
            String url = ShortVideoFeedUtils.parseJsonField(shortVideoLogModel.feedInfo.content, "mp4_url");
            TrackFeedStreamDownload streamDownload = new TrackFeedStreamDownload();
            streamDownload.feed_id = Long.toString(shortVideoLogModel.feedInfo.feedId);
            streamDownload.feed_uid = Integer.toString(shortVideoLogModel.feedInfo.uid);
            streamDownload.source = String.valueOf(shortVideoLogModel.feedInfo.type);
            streamDownload.url = url;
            streamDownload.duration_ms = duration;
            streamDownload.speed = speedKB;
            streamDownload.fsize = loadSize;
            streamDownload.load_type = "2";
            streamDownload.server_ip = ip;
            streamDownload.bit_rate = bitrate;
            streamDownload.feed_duration_ms = videoDuration;
            // Status "0" with an empty message for a recorded start, otherwise "1" with the error
            // code as text, e.g. -5 gives "-5".
            if (shortVideoLogModel.succeeded) {
                streamDownload.status = "0";
                streamDownload.errmsg = "";
            } else {
                streamDownload.status = "1";
                streamDownload.errmsg = Integer.toString(shortVideoLogModel.errorCode);
            }
            Trackers.sendTrackData(streamDownload);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Base type for all three maps; its timestamp is set when a record is stored and is the only
     * field evictStale reads.
     */
    public static class LogModel {
        long timestamp;
    }

    private static class DownloadLogModel extends LogModel {
        private boolean succeeded = false;
        private int errorCode;
        private FeedUserInfoModel feedInfo;
    }

    private static class LiveLogModel extends LogModel {
        private FeedUserInfoModel feedInfo;
        private long duration;
        private String url;
    }

    private static class OpenLogModel extends LogModel {
        private FeedUserInfoModel feedInfo;
        private String status;
        private String url;
        private String duration;
    }
}
