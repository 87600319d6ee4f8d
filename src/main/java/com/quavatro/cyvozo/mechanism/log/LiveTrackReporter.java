/*
 * Builds analytics events for live streaming and hands each one to Trackers. The events cover
 * broadcast start and end, stream opening, buffering, push bitrate, player logs, viewer entry and
 * exit, and link speed. Every method is static and fills a generated Track* object from its
 * arguments and from app singletons such as RoomManager, PkTracker, PreferenceManager and
 * SharedStringHolder. dispatchRemoteLogJson is the entry point for media engine JSON logs: it
 * sends bitrate records to sendLivePublishStatus, player log arrays to sendPlayerLogs, and open
 * info to EventBus. sendLiveView stores a timestamp in LogSessionManager that sendLiveViewQuit
 * later reads, so a view should be reported before its quit.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.date.DateFormatter2;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.SharedStringHolder;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.GenderInterest;
import com.quavatro.cyvozo.mechanism.http.IpAddressManager;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.log.model.LivePublishStatusModel;
import com.quavatro.cyvozo.mechanism.log.model.PlayerLogModel;
import com.quavatro.cyvozo.mechanism.log.model.PlayerOpenInfoModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkCjrSpeed;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveEnd;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveOfficialOper;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStart;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamBuff;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamOpen;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamPlayerlog;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamPush;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveViewQuit;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecordStreamOpen;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Keeps no fields of its own; the only state shared between calls lives in LogSessionManager and
 * the other singletons it reads.
 */
public class LiveTrackReporter {

    /**
     * The code arrives as a String and is copied unchanged into errcode.
     */
    public static void sendLiveStreamBuff(String liveId, String code) {
        TrackLiveStreamBuff trackLiveStreamBuff = new TrackLiveStreamBuff();
        trackLiveStreamBuff.live_id = liveId;
        trackLiveStreamBuff.errcode = code;
        Trackers.sendTrackData(trackLiveStreamBuff);
    }

    /**
     * Int flags become decimal strings, e.g. is_share 1 is sent as "1", while enter and live_type
     * are passed through as given.
     */
    public static void sendLiveStart(String liveid, String enter, int title, int is_loc, int is_share, int is_secret, int close, String live_type) {
        TrackLiveStart trackLiveStart = new TrackLiveStart();
        trackLiveStart.live_id = liveid;
        trackLiveStart.enter = enter;
        trackLiveStart.title = String.valueOf(title);
        trackLiveStart.is_loc = String.valueOf(is_loc);
        trackLiveStart.is_share = String.valueOf(is_share);
        trackLiveStart.is_secret = String.valueOf(is_secret);
        trackLiveStart.close = String.valueOf(close);
        trackLiveStart.live_type = live_type;
        Trackers.sendTrackData(trackLiveStart);
    }

    /**
     * The duration is not converted here, so whatever unit the caller uses is what lands in
     * duration_s.
     */
    public static void sendLiveEnd(String liveid, long duration, int peak_online_users) {
        TrackLiveEnd trackLiveEnd = new TrackLiveEnd();
        trackLiveEnd.live_id = liveid;
        trackLiveEnd.duration_s = String.valueOf(duration);
        trackLiveEnd.peak = String.valueOf(peak_online_users);
        Trackers.sendTrackData(trackLiveEnd);
    }

    /**
     * Delegates with open_type fixed to "2"; callers that need another open type use
     * sendLiveStreamOpenWithType or reportPlayerOpen.
     */
    public static void sendLiveStreamOpen(int status, String liveId, long duration, String domain, String server, String enter, String type, String detail_time, long clickToStartDuration) {
        LiveTrackReporter.sendLiveStreamOpenWithType(status, liveId, duration, domain, server, enter, type, detail_time, "2", clickToStartDuration);
    }

    /**
     * duration and clickToStartDuration are written as decimal strings into the _ms fields with no
     * unit conversion.
     */
    public static void sendLiveStreamOpenWithType(int status, String liveId, long duration, String domain, String server, String enter, String type, String detail_time, String open_type, long clickToStartDuration) {
        TrackLiveStreamOpen trackLiveStreamOpen = new TrackLiveStreamOpen();
        trackLiveStreamOpen.domain = domain;
        trackLiveStreamOpen.live_id = liveId;
        trackLiveStreamOpen.status = String.valueOf(status);
        trackLiveStreamOpen.duration_ms = String.valueOf(duration);
        trackLiveStreamOpen.live_type = type;
        trackLiveStreamOpen.enter = enter;
        trackLiveStreamOpen.server = server;
        trackLiveStreamOpen.detail_time = detail_time;
        trackLiveStreamOpen.open_type = open_type;
        trackLiveStreamOpen.click_to_start_duration_ms = String.valueOf(clickToStartDuration);
        Trackers.sendTrackData(trackLiveStreamOpen);
    }

    /**
     * Passes every argument straight through, so this and sendLiveStreamOpenWithType send
     * identical events.
     */
    public static void reportPlayerOpen(int status, String liveId, long duration, String domain, String server, String enter, String type, String detail_time, String open_type, long clickToStartDuration) {
        sendLiveStreamOpenWithType(status, liveId, duration, domain, server, enter, type, detail_time, open_type, clickToStartDuration);
    }

    /**
     * Unlike most senders here, this calls Trackers.getTracker().track directly rather than
     * Trackers.sendTrackData; the server argument is stored as server_ip.
     */
    public static void sendRecordStreamOpen(String liveId, int duration, int status, String domain, String server, String type) {
        TrackRecordStreamOpen trackRecordStreamOpen = new TrackRecordStreamOpen();
        trackRecordStreamOpen.domain = domain;
        trackRecordStreamOpen.duration_ms = String.valueOf(duration);
        trackRecordStreamOpen.live_id = liveId;
        trackRecordStreamOpen.server_ip = server;
        trackRecordStreamOpen.status = String.valueOf(status);
        trackRecordStreamOpen.type = type;
        Trackers.getTracker().track(trackRecordStreamOpen);
    }

    // Parses a JSON log line from the media engine and forwards it by its "keyname"
    public static void dispatchRemoteLogJson(String str, String enter, String action) {
        // Nothing here catches parse errors, so malformed text, or a top level that is not a JSON
        // object, throws to the caller.
        JsonParser sParse = new JsonParser();
        JsonObject jsonObject = sParse.parse(str).getAsJsonObject();
        if (jsonObject != null && jsonObject.has("keyname")) {
            String keyNameTmp = jsonObject.get("keyname").getAsString();
            if (!TextUtils.isEmpty(keyNameTmp)) {
                // Lower-casing makes keyname matching case-insensitive, e.g. "PlayerLog" and
                // "PLAYERLOG" both reach the player log branch; unmatched names are ignored.
                String keyName = keyNameTmp.toLowerCase();
                Gson gson = new Gson();
                if ("multimediasendbitrate".equals(keyName) && jsonObject.has("value")) {
                    // The bitrate record is nested as a JSON string inside value, so it is parsed
                    // a second time before Gson maps it; an empty value sends nothing.
                    String val = jsonObject.get("value").getAsString();
                    if (!TextUtils.isEmpty(val)) {
                        JsonObject valObj = sParse.parse(val).getAsJsonObject();
                        LivePublishStatusModel bitrate = gson.fromJson(valObj, LivePublishStatusModel.class);
                        LiveTrackReporter.sendLivePublishStatus(bitrate);
                    }
                } else if ("playerlog".equals(keyName)) {
                    // The array key "PlayerLog" is matched case-sensitively even though keyname is
                    // not; a missing or empty array sends nothing.
                    if (jsonObject.has("PlayerLog")) {
                        JsonArray arr = jsonObject.get("PlayerLog").getAsJsonArray();
                        if (arr != null && arr.size() >= 1) {
                            // The anonymous TypeToken keeps the generic element type, so Gson
                            // builds PlayerLogModel items instead of untyped maps.
                            ArrayList<PlayerLogModel> list = new Gson()
                                    .fromJson(arr, new TypeToken<ArrayList<PlayerLogModel>>() {}.getType());
                            LiveTrackReporter.sendPlayerLogs(list, enter, action);
                        }
                    }
                } else if ("playeropeninfo".equals(keyName)) {
                    // The whole top-level object, keyname included, is mapped onto the model and
                    // posted on the default EventBus; nothing is tracked from this branch.
                    PlayerOpenInfoModel info = gson.fromJson(jsonObject, PlayerOpenInfoModel.class);
                    EventBus.getDefault().post(info);
                }
            }
        }
    }

    /**
     * Copies the bitrate record into a push event; live_id comes from the stream id, and timestamp
     * is this device's send time, not a time taken from the record.
     */
    private static void sendLivePublishStatus(LivePublishStatusModel entity) {
        TrackLiveStreamPush trackLiveStreamPush = new TrackLiveStreamPush();
        trackLiveStreamPush.live_id = String.valueOf(entity.getStreamid());
        trackLiveStreamPush.timestamp = String.valueOf(System.currentTimeMillis());
        trackLiveStreamPush.bitrate = String.valueOf(entity.getBitrate());
        trackLiveStreamPush.encoder = String.valueOf(entity.getEncoder());
        trackLiveStreamPush.connect = String.valueOf(entity.getConnect());
        trackLiveStreamPush.stream_type = entity.getStream_type();
        trackLiveStreamPush.server_ip = entity.getServer_ip();
        trackLiveStreamPush.domain = entity.getDomain();
        trackLiveStreamPush.resolution = entity.getResolution();
        trackLiveStreamPush.fps = entity.getFps();
        trackLiveStreamPush.delaytime = entity.getDelaytime();
        trackLiveStreamPush.capturefps = entity.getCapturefps();
        trackLiveStreamPush.expos_value = String.valueOf(entity.getExposure_value());
        trackLiveStreamPush.expos_point = entity.getExposure_point();
        trackLiveStreamPush.custom = entity.getCustom();
        // Reflects PkTracker state at the moment of sending: "1" while a PK is in progress,
        // otherwise "0".
        trackLiveStreamPush.pk_fighting = (PkTracker.getInstance().isPking() ? "1" : "0");
        Trackers.sendTrackData(trackLiveStreamPush);
    }

    /**
     * Sends one event per non-null entry and skips null ones; the client IP is read once before
     * the loop, so every event in a batch carries the same cip.
     */
    private static void sendPlayerLogs(ArrayList<PlayerLogModel> list, String enter, String action) {
        if (list != null && list.size() >= 1) {
            String ip = IpAddressManager.getInstance().getIpAddress();
            for (int i = 0; i < list.size(); i++) {
                PlayerLogModel entity = list.get(i);
                if (entity != null) {
                    TrackLiveStreamPlayerlog trackLiveStreamPlayerlog = new TrackLiveStreamPlayerlog();
                    // live_uid is filled only when RoomManager has a creator; otherwise this
                    // method leaves the field unset.
                    if (RoomManager.ins().creator != null) {
                        trackLiveStreamPlayerlog.live_uid = String.valueOf(RoomManager.ins().creator.id);
                    }

                    trackLiveStreamPlayerlog.live_id = entity.getId();
                    // Every player log event reports live_type "0", whatever kind of room is open.
                    trackLiveStreamPlayerlog.live_type = "0";
                    trackLiveStreamPlayerlog.bitrate = String.valueOf(entity.getBitrate());
                    trackLiveStreamPlayerlog.buf_d = String.valueOf(entity.getBuf_d());
                    trackLiveStreamPlayerlog.buf_t = String.valueOf(entity.getBuf_t());
                    trackLiveStreamPlayerlog.connect = String.valueOf(entity.getConn());
                    trackLiveStreamPlayerlog.domain = String.valueOf(entity.getDomain());
                    trackLiveStreamPlayerlog.height = String.valueOf(entity.getHeight());
                    trackLiveStreamPlayerlog.width = String.valueOf(entity.getWidth());
                    trackLiveStreamPlayerlog.cip = ip;
                    trackLiveStreamPlayerlog.optimize = String.valueOf(entity.isOptimize());
                    trackLiveStreamPlayerlog.server = entity.getServer();
                    trackLiveStreamPlayerlog.start_time = String.valueOf(entity.getStart());
                    trackLiveStreamPlayerlog.end_time = String.valueOf(entity.getFinish());
                    trackLiveStreamPlayerlog.status = String.valueOf(entity.getStatus());
                    trackLiveStreamPlayerlog.pz_buff = String.valueOf(entity.getPz_buff());
                    trackLiveStreamPlayerlog.pz_diff = String.valueOf(entity.getPz_diff());
                    trackLiveStreamPlayerlog.stream_type = entity.getStream_type();
                    trackLiveStreamPlayerlog.enter = enter;
                    trackLiveStreamPlayerlog.action = action;
                    trackLiveStreamPlayerlog.player_buff = String.valueOf(entity.getPlayer_buff());
                    trackLiveStreamPlayerlog.custom = entity.getCustom();
                    Trackers.sendTrackData(trackLiveStreamPlayerlog);
                }
            }
        }
    }

    /**
     * The timestamp comes from LogSessionManager, where sendLiveView stored it, which ties this
     * quit to the matching view event; card_token is set only when the shared holder has a
     * non-empty value.
     */
    public static void sendLiveViewQuit(String liveId, int uId, long duration, String enter, String token) {
        TrackLiveViewQuit trackLiveViewQuit = new TrackLiveViewQuit();
        trackLiveViewQuit.live_id = liveId;
        trackLiveViewQuit.live_uid = String.valueOf(uId);
        trackLiveViewQuit.duration_s = String.valueOf(duration);
        trackLiveViewQuit.token = token;
        trackLiveViewQuit.timestamp = LogSessionManager.getInstance().getTimestamp();
        if (!TextUtils.isEmpty(SharedStringHolder.getInstance().value)) {
            trackLiveViewQuit.card_token = SharedStringHolder.getInstance().value;
        }

        Trackers.sendTrackData(trackLiveViewQuit);
    }

    /**
     * Like sendRecordStreamOpen, this goes through Trackers.getTracker().track rather than
     * sendTrackData.
     */
    public static void sendOfficialOper(String page_key) {
        TrackLiveOfficialOper trackLiveOfficialOper = new TrackLiveOfficialOper();
        trackLiveOfficialOper.page_key = page_key;
        Trackers.getTracker().track(trackLiveOfficialOper);
    }

    // Resolves the server IP of the domain off the main thread before reporting
    public static void sendRecordStreamOpenAsync(final String liveid, final int duration, final int status, final String domain, final String type) {
        Runnable fetchIP = new Runnable() {
            @Override
            public void run() {
                // ip stays empty if the lookup throws, so the event is still sent, with an empty
                // server_ip.
                String ip = "";
                try {
                    // getByName can perform a blocking DNS lookup, which is why this whole
                    // runnable runs on the IO executor.
                    InetAddress ipAddr = InetAddress.getByName(domain);
                    ip = ipAddr.getHostAddress();
                } catch (Exception e1) {
                }

                LiveTrackReporter.sendRecordStreamOpen(liveid, duration, status, domain, ip, type);
            }
        };
        // Returns at once; the record event is sent later from the IO executor thread.
        RxExecutors.Io.execute(fetchIP);
    }

    /**
     * The server address is read from UserConnectionManager at call time, so it describes the
     * connection current when the event is built; type is always "ua".
     */
    public static void sendLinkSpeed(String liveid, int liveUid, long startTime, long endTime) {
        RemoteSocketAddr connectedServerAddr = UserConnectionManager.getConnectedServerAddr();
        String serverIp = connectedServerAddr.ip;
        String serverPort = String.valueOf(connectedServerAddr.port);
        TrackLinkCjrSpeed trackLinkCjrSpeed = new TrackLinkCjrSpeed();
        trackLinkCjrSpeed.end_time = String.valueOf(endTime);
        trackLinkCjrSpeed.live_id = liveid;
        trackLinkCjrSpeed.live_uid = String.valueOf(liveUid);
        trackLinkCjrSpeed.port = serverPort;
        trackLinkCjrSpeed.server_ip = serverIp;
        trackLinkCjrSpeed.start_time = String.valueOf(startTime);
        trackLinkCjrSpeed.type = "ua";
        Trackers.sendTrackData(trackLinkCjrSpeed);
    }

    /**
     * Fills the newer fields with defaults: empty turn and pre positions and rec_text "0".
     */
    public static void sendLiveViewDefault(String liveId, int uId, String enterFrom, String pos, int onlineUsers, String distance, String type, String action, String token, String resId) {
        LiveTrackReporter.sendLiveView(liveId, uId, enterFrom, pos, onlineUsers, distance, type, action, token, resId, "", "", "0");
    }

    public static void sendLiveView(String liveId, int uId, String enterFrom, String pos, int onlineUsers, String distance, String type, String action, String token, String resId, String turnposition, String preposition, String rec_text) {
        String enter = enterFrom;
        String live_type;
        // Map the room type to the reported live type
        switch (type) {
            case "public":
                live_type = "plive";
                break;
            case "game":
                live_type = "game";
                break;
            case "friendlive":
                live_type = "mlive";
                break;
            case "audiolive":
                live_type = "radio";
                break;
            default:
                live_type = "live";
                break;
        }

        TrackLiveView trackLiveView = new TrackLiveView();
        // A blank enterFrom sets fliter to ""; otherwise fliter is set only for the entry names
        // checked below, and any other entry leaves it unset.
        if (!StringUtils.isBlank(enterFrom)) {
            // The first name must match exactly and the second ignores case; fliter becomes
            // interest plus "_" plus the stored area, so with no area preference saved it ends in
            // "_0".
            if (enterFrom.equals("REMENABC") || "1C2076736E3D02B6".equalsIgnoreCase(enterFrom)) {
                String areaData = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
                int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 0);
                trackLiveView.fliter = String.valueOf(GenderInterest.toInterest(sexData)) + "_" + areaData;
            }

            // Besides filling fliter, this branch rewrites the reported enter to "near_live"; the
            // fliter set next is overwritten further down by interest plus region.
            if (enterFrom.equals("FUJINABCD")) {
                int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
                trackLiveView.fliter = String.valueOf(GenderInterest.toInterest(sexData));
                enter = "near_live";
                int gender = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
                String tabkeyName = LocalCacheFactory.ofString("roam_recent_select_city_key", (String) null).get();
                String param;
                // A cached key with exactly two underscore-separated parts supplies its first
                // part, e.g. "AB_city" gives "AB"; anything else, including a null cache value or
                // "a_b_c", falls back to the GeoLocation country.
                if (!TextUtils.isEmpty(tabkeyName) && tabkeyName.split("_").length == 2) {
                    param = tabkeyName.split("_")[0];
                } else {
                    param = GeoLocation.getInstance().country;
                }

                trackLiveView.fliter = String.valueOf(GenderInterest.toInterest(gender) + "_" + param);
            }

            if (enterFrom.equals("FUJINABCD_game")) {
                int sexData = PreferenceManager.getInstance().getInt("select_nearby_gener", 3);
                // fliter becomes JSON text holding only sex; if put throws, the stack trace is
                // printed and fliter is sent as "{}".
                JSONObject object = new JSONObject();
                try {
                    object.put("sex", GenderInterest.toInterest(sexData));
                } catch (Exception e1) {
                    ThrowableExtension.printStackTrace(e1);
                }

                trackLiveView.fliter = String.valueOf(object.toString());
            }
        } else {
            trackLiveView.fliter = "";
        }

        // The same millisecond value goes into the event and into LogSessionManager, so a later
        // sendLiveViewQuit reports this exact timestamp; each new view overwrites it.
        String key = String.valueOf(System.currentTimeMillis());
        LogSessionManager.getInstance().setTimestamp(key);
        trackLiveView.live_id = liveId;
        trackLiveView.live_uid = String.valueOf(uId);
        trackLiveView.enter = enter;
        trackLiveView.live_type = String.valueOf(live_type);
        trackLiveView.timestamp = key;
        trackLiveView.action = action;
        trackLiveView.token = token;
        trackLiveView.distance = String.valueOf(distance);
        trackLiveView.pre_pos = preposition;
        trackLiveView.turn_pos = turnposition;
        trackLiveView.rec_text = rec_text;
        if (!TextUtils.isEmpty(SharedStringHolder.getInstance().value)) {
            trackLiveView.card_token = SharedStringHolder.getInstance().value;
        }

        Trackers.sendTrackData(trackLiveView);
        // After tracking, the view is also reported to MobclickAgent under "live_view" with a
        // formatted local time instead of the millisecond key; "" + liveId turns a null id into
        // "null".
        Map<String, Object> room = new HashMap<>();
        room.put("live_id", "" + liveId);
        room.put("live_uid", String.valueOf(uId));
        room.put("timestamp", DateFormatter2.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        MobclickAgent.onEventObject(ResourceUtils.getAppContext(), "live_view", room);
    }
}
