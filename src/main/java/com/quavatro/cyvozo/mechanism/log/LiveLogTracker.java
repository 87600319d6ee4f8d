/*
 * Builds live-room track records and sends them through Trackers.sendTrackData. trackMediaLog
 * reads a JSON log's "keyname" case-insensitively. A bitrate entry becomes a stream-push record, a
 * player log becomes one record per entry, and open info is posted on EventBus. The live-view
 * builders share buildLiveView, which maps the room type to a live_type label. buildLiveView also
 * stores its timestamp in TimestampManager, which trackLiveViewQuit later reads, so a quit record
 * carries the timestamp of the latest view record built. Several public methods only forward to
 * another with the same arguments.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.business.audio.event.FavoriteEvent;
import com.quavatro.cyvozo.business.room.model.manager.CardTokenManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.log.model.LivePublishStatusModel;
import com.quavatro.cyvozo.mechanism.log.model.PlayerLogModel;
import com.quavatro.cyvozo.mechanism.log.model.PlayerOpenInfoModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLinkCjrSpeed;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveCollectionClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamPlayerLog;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveStreamPush;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveView;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveViewQuit;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LiveLogTracker {
    /**
     * Gson throws on malformed text or a non-object root, and that exception reaches the caller.
     * An unknown keyname is ignored.
     */
    public static void trackMediaLog(String json, String enter, String action) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        if (jsonObject == null || !jsonObject.has("keyname")) {
            return;
        }
        String keyNameTmp = jsonObject.get("keyname").getAsString();
        if (TextUtils.isEmpty(keyNameTmp)) {
            return;
        }
        // Lowercasing lets "PlayerLog", "playerlog" and other casings reach the same branch.
        String keyName = keyNameTmp.toLowerCase();
        Gson gson = new Gson();
        // "value" holds a JSON object encoded as a string, so it is parsed a second time before
        // mapping. An empty value sends nothing.
        if ("multimediasendbitrate".equals(keyName) && jsonObject.has("value")) {
            String value = jsonObject.get("value").getAsString();
            if (TextUtils.isEmpty(value)) {
                return;
            }
            JsonObject valueObject = parser.parse(value).getAsJsonObject();
            LivePublishStatusModel publishStatus = gson.fromJson(valueObject, LivePublishStatusModel.class);
            trackStreamPush(publishStatus);
        } else if ("playerlog".equals(keyName)) {
            // The "PlayerLog" key is matched case-sensitively, unlike keyname. A missing key or an
            // empty array sends nothing.
            if (jsonObject.has("PlayerLog")) {
                JsonArray array = jsonObject.get("PlayerLog").getAsJsonArray();
                if (array == null || array.size() < 1) {
                    return;
                }
                trackPlayerLogs((ArrayList) new Gson().fromJson(array, new TypeToken<ArrayList<PlayerLogModel>>() {
                }.getType()), enter, action);
            }
        } else if ("playeropeninfo".equals(keyName)) {
            // Maps the whole top-level object, not a nested value, and posts it to the default
            // EventBus for its subscribers.
            PlayerOpenInfoModel playerOpenInfoModel = gson.fromJson(jsonObject, PlayerOpenInfoModel.class);
            EventBus.getDefault().post(playerOpenInfoModel);
        }
    }

    private static void trackStreamPush(LivePublishStatusModel livePublishStatusModel) {
        TrackLiveStreamPush trackLiveStreamPush = new TrackLiveStreamPush();
        // Numeric getters become text. timestamp is the wall clock at send time, not a time from
        // the log. pk_fighting is always "0".
        trackLiveStreamPush.live_id = String.valueOf(livePublishStatusModel.getStreamid());
        trackLiveStreamPush.timestamp = String.valueOf(System.currentTimeMillis());
        trackLiveStreamPush.bitrate = String.valueOf(livePublishStatusModel.getBitrate());
        trackLiveStreamPush.encoder = String.valueOf(livePublishStatusModel.getEncoder());
        trackLiveStreamPush.connect = String.valueOf(livePublishStatusModel.getConnect());
        trackLiveStreamPush.stream_type = livePublishStatusModel.getStream_type();
        trackLiveStreamPush.server_ip = livePublishStatusModel.getServer_ip();
        trackLiveStreamPush.domain = livePublishStatusModel.getDomain();
        trackLiveStreamPush.resolution = livePublishStatusModel.getResolution();
        trackLiveStreamPush.fps = livePublishStatusModel.getFps();
        trackLiveStreamPush.delaytime = livePublishStatusModel.getDelaytime();
        trackLiveStreamPush.capturefps = livePublishStatusModel.getCapturefps();
        trackLiveStreamPush.expos_value = String.valueOf(livePublishStatusModel.getExposure_value());
        trackLiveStreamPush.expos_point = livePublishStatusModel.getExposure_point();
        trackLiveStreamPush.custom = livePublishStatusModel.getCustom();
        trackLiveStreamPush.pk_fighting = "0";
        Trackers.sendTrackData(trackLiveStreamPush);
    }

    private static void trackPlayerLogs(ArrayList<PlayerLogModel> arrayList, String enter, String action) {
        // A null or empty list sends nothing, and null entries in the list are skipped.
        if (arrayList == null || arrayList.size() < 1) {
            return;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            PlayerLogModel playerLogModel = arrayList.get(i);
            if (playerLogModel != null) {
                TrackLiveStreamPlayerLog trackLiveStreamPlayerLog = new TrackLiveStreamPlayerLog();
                // live_uid comes from the current room's creator, so it is the same for every
                // entry. It stays unset when there is no creator. live_type is always "0" and cip
                // is always empty.
                if (RoomManager.ins().creator != null) {
                    trackLiveStreamPlayerLog.live_uid = String.valueOf(RoomManager.ins().creator.id);
                }
                trackLiveStreamPlayerLog.live_id = playerLogModel.getId();
                trackLiveStreamPlayerLog.live_type = "0";
                trackLiveStreamPlayerLog.bitrate = String.valueOf(playerLogModel.getBitrate());
                trackLiveStreamPlayerLog.buf_d = String.valueOf(playerLogModel.getBuf_d());
                trackLiveStreamPlayerLog.buf_t = String.valueOf(playerLogModel.getBuf_t());
                trackLiveStreamPlayerLog.connect = String.valueOf(playerLogModel.getConn());
                trackLiveStreamPlayerLog.domain = String.valueOf(playerLogModel.getDomain());
                trackLiveStreamPlayerLog.height = String.valueOf(playerLogModel.getHeight());
                trackLiveStreamPlayerLog.width = String.valueOf(playerLogModel.getWidth());
                trackLiveStreamPlayerLog.cip = "";
                trackLiveStreamPlayerLog.optimize = String.valueOf(playerLogModel.isOptimize());
                trackLiveStreamPlayerLog.server = playerLogModel.getServer();
                trackLiveStreamPlayerLog.start_time = String.valueOf(playerLogModel.getStart());
                trackLiveStreamPlayerLog.end_time = String.valueOf(playerLogModel.getFinish());
                trackLiveStreamPlayerLog.status = String.valueOf(playerLogModel.getStatus());
                trackLiveStreamPlayerLog.pz_buff = String.valueOf(playerLogModel.getPz_buff());
                trackLiveStreamPlayerLog.pz_diff = String.valueOf(playerLogModel.getPz_diff());
                trackLiveStreamPlayerLog.stream_type = playerLogModel.getStream_type();
                // enter and action come from the caller and are the same on every entry of one
                // log.
                trackLiveStreamPlayerLog.enter = enter;
                trackLiveStreamPlayerLog.action = action;
                trackLiveStreamPlayerLog.player_buff = String.valueOf(playerLogModel.getPlayer_buff());
                trackLiveStreamPlayerLog.custom = playerLogModel.getCustom();
                Trackers.sendTrackData(trackLiveStreamPlayerLog);
            }
        }
    }

    public static void trackLiveViewQuit(String liveId, int uId, long duration, String enter, String token) {
        TrackLiveViewQuit trackLiveViewQuit = new TrackLiveViewQuit();
        trackLiveViewQuit.live_id = liveId;
        trackLiveViewQuit.live_uid = String.valueOf(uId);
        trackLiveViewQuit.duration_s = String.valueOf(duration);
        trackLiveViewQuit.token = token;
        // Uses the timestamp last stored by buildLiveView, which pairs this quit with the latest
        // view record. card_token is copied only when CardTokenManager holds a non-empty one.
        trackLiveViewQuit.timestamp = TimestampManager.getInstance().getTimestamp();
        if (!TextUtils.isEmpty(CardTokenManager.getInstance().cardToken)) {
            trackLiveViewQuit.card_token = CardTokenManager.getInstance().cardToken;
        }
        Trackers.sendTrackData(trackLiveViewQuit);
    }

    public static void trackLinkSpeed(String liveId, int liveUid, long startTime, long endTime) {
        TrackLinkCjrSpeed trackLinkCjrSpeed = new TrackLinkCjrSpeed();
        trackLinkCjrSpeed.end_time = String.valueOf(endTime);
        trackLinkCjrSpeed.live_id = liveId;
        trackLinkCjrSpeed.live_uid = String.valueOf(liveUid);
        trackLinkCjrSpeed.start_time = String.valueOf(startTime);
        // type is always "ua"; both times are sent as given, in the units the caller used.
        trackLinkCjrSpeed.type = "ua";
        Trackers.sendTrackData(trackLinkCjrSpeed);
    }

    public static void trackLiveViewWithOwner(String liveId, int uId, String enterFrom, String type, String action, String showId, String owner_id) {
        TrackLiveView trackLiveView = buildLiveView(liveId, uId, enterFrom, type, action, showId);
        // An empty or null owner_id leaves owner_id unset. trackLiveView relies on this by passing
        // "".
        if (!TextUtils.isEmpty(owner_id)) {
            trackLiveView.owner_id = owner_id;
        }
        Trackers.sendTrackData(trackLiveView);
    }

    public static void trackLiveViewOwner(String liveId, int uId, String enterFrom, String type, String action, String showId, String owner_id) {
        trackLiveViewWithOwner(liveId, uId, enterFrom, type, action, showId, owner_id);
    }

    public static void trackLiveViewTag(String liveId, int uId, String enterFrom, String type, String action, String showId, String tagid, String tag_name) {
        trackLiveViewWithTag(liveId, uId, enterFrom, type, action, showId, tagid, tag_name);
    }

    public static void trackLiveViewWithTag(String liveId, int uId, String enterFrom, String type, String action, String showId, String tagid, String tag_name) {
        TrackLiveView trackLiveView = buildLiveView(liveId, uId, enterFrom, type, action, showId);
        // Tag fields are set even when null.
        trackLiveView.tagid = tagid;
        trackLiveView.tag_name = tag_name;
        Trackers.sendTrackData(trackLiveView);
    }

    public static void trackLiveView(String liveId, int uId, String enterFrom, String type, String action, String showId) {
        trackLiveViewWithOwner(liveId, uId, enterFrom, type, action, showId, "");
    }

    public static void trackLiveViewBasic(String liveId, int uId, String enterFrom, String type, String action, String showId) {
        trackLiveView(liveId, uId, enterFrom, type, action, showId);
    }

    /**
     * Sets every extra field as given, with no checks.
     */
    public static void trackLiveViewDetail(String liveId, int uId, String enterFrom, String type, String action, String showId, String pos, String start, String end, String stime, String etime, String room_title, String tagid, String tag_name) {
        TrackLiveView trackLiveView = buildLiveView(liveId, uId, enterFrom, type, action, showId);
        trackLiveView.pos = pos;
        trackLiveView.start = start;
        trackLiveView.end = end;
        trackLiveView.stime = stime;
        trackLiveView.etime = etime;
        trackLiveView.room_title = room_title;
        trackLiveView.tagid = tagid;
        trackLiveView.tag_name = tag_name;
        Trackers.sendTrackData(trackLiveView);
    }

    /**
     * Maps the room type in two steps, from name to index and from index to label. For example,
     * "friendlive" gives 2 and then "mlive", "audiolive" gives 3 and then "radio", and any other
     * name gives -1 and then "live". A switch on a null String throws, hence null is first turned
     * into "".
     */
    private static TrackLiveView buildLiveView(String liveId, int uId, String enterFrom, String type, String action, String showId) {
        int typeIndex;
        IKLog.debug("enter from TrackLiveView: " + enterFrom);
        String roomType = "";
        if (type != null) {
            roomType = type;
        }
        switch (roomType) {
            case "friendlive":
                typeIndex = 2;
                break;
            case "public":
                typeIndex = 0;
                break;
            case "game":
                typeIndex = 1;
                break;
            case "audiolive":
                typeIndex = 3;
                break;
            default:
                typeIndex = -1;
                break;
        }
        String liveType;
        switch (typeIndex) {
            case 0:
                liveType = "plive";
                break;
            case 1:
                liveType = "game";
                break;
            case 2:
                liveType = "mlive";
                break;
            case 3:
                liveType = "radio";
                break;
            default:
                liveType = "live";
                break;
        }
        TrackLiveView trackLiveView = new TrackLiveView();
        // One wall-clock reading serves both the record and TimestampManager, so a later quit
        // record matches it exactly. Each build overwrites the stored value.
        long currentTimeMillis = System.currentTimeMillis();
        String timestamp = "" + currentTimeMillis;
        TimestampManager.getInstance().setTimestamp(timestamp);
        trackLiveView.live_id = liveId;
        trackLiveView.live_uid = "" + uId;
        trackLiveView.enter = enterFrom;
        trackLiveView.live_type = "" + liveType;
        trackLiveView.timestamp = timestamp;
        trackLiveView.action = action;
        trackLiveView.show_id = showId;
        return trackLiveView;
    }

    public static void trackCollectionClick(boolean state, FavoriteEvent.From from, String liveId) {
        TrackLiveCollectionClick trackLiveCollectionClick = new TrackLiveCollectionClick();
        trackLiveCollectionClick.enter = from.value;
        // true is sent as "1" and false as "2". from must be non-null because its value is read.
        trackLiveCollectionClick.state = state ? "1" : "2";
        trackLiveCollectionClick.live_id = liveId;
        Trackers.sendTrackData(trackLiveCollectionClick);
    }

    public static void handleLogMessage(String json, String enter, String action) {
        trackMediaLog(json, enter, action);
    }
}
