/*
 * Static helpers that each fill one generated track record and hand it to Trackers. They cover
 * follow actions, recommendation-card presses, clicks and dislikes, follow-page dislikes, the room
 * follow hint and the app-list record. Some go through Trackers.sendTrackData and others through
 * Trackers.getTracker().track. The card and dislike records also read the chosen area and gender
 * from LocalStorage, defaulting to "0" and 0.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.crypto.CryptoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicAppGrab;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowTips;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowUserAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowDislike;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecCardClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecCardDislike;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecCardPress;

@Deprecated
public final class LegacyTrackers implements ProguardKeep {

    public static final int ROOM_MAX_POSITION = 100;

    private LegacyTrackers() {
    }

    public static void sendFollowAction(int follow_uid, String enter, String action, String live_id, String live_type, String live_role, String live_place) {
        // Passes an empty obj_type, so a live_type of "1" yields obj_type "live".
        sendFollowAction(follow_uid, enter, action, live_id, live_type, live_role, live_place, "");
    }

    /**
     * Fields start from the raw arguments, and the if-chain then overrides them. Only the first
     * matching branch applies, and the enter checks come first. For example, enter "srh_rec" with
     * live_type "1" gives pos "list" and obj_type "srh". When nothing matches, obj_type stays
     * live_type and pos stays live_place.
     */
    public static void sendFollowAction(int follow_uid, String enter, String action, String live_id, String live_type, String live_role, String live_place, String obj_type) {
        TrackFollowUserAction trackFollowUserAction = new TrackFollowUserAction();
        trackFollowUserAction.action = action;
        trackFollowUserAction.follow_uid = String.valueOf(follow_uid);
        trackFollowUserAction.obj_id = live_id;
        trackFollowUserAction.role = live_role;
        trackFollowUserAction.obj_type = live_type;
        trackFollowUserAction.pos = live_place;
        if ("srh_wh".equalsIgnoreCase(enter)) {
            trackFollowUserAction.pos = "wh";
            trackFollowUserAction.obj_type = "srh";
        } else if ("result_otheruc".equalsIgnoreCase(enter)) {
            trackFollowUserAction.pos = "result_otheruc";
            trackFollowUserAction.obj_type = "srh";
        } else if ("srh_rec".equalsIgnoreCase(enter)) {
            trackFollowUserAction.pos = "list";
            trackFollowUserAction.obj_type = "srh";
        } else if ("mess".equalsIgnoreCase(enter) || "mess_list".equalsIgnoreCase(enter)) {
            trackFollowUserAction.obj_type = "mess";
        } else if ("1".equalsIgnoreCase(live_type)) {
            if (StringUtils.isEmpty(obj_type)) {
                trackFollowUserAction.obj_type = "live";
            } else if (obj_type.equals("friendlive")) {
                trackFollowUserAction.obj_type = "mlive";
            } else if (obj_type.equals("normal_live")) {
                trackFollowUserAction.obj_type = "live";
            } else {
                trackFollowUserAction.obj_type = obj_type;
            }
        } else if ("2".equalsIgnoreCase(live_type)) {
            trackFollowUserAction.obj_type = "record";
        } else if ("feed".equalsIgnoreCase(live_type)) {
            trackFollowUserAction.obj_type = "feed";
        } else if ("4".equalsIgnoreCase(live_place)) {
            trackFollowUserAction.obj_type = "game_guide";
        } else if ("friendlive".equals(obj_type)) {
            trackFollowUserAction.obj_type = "mlive";
        } else if ("otheruc".equalsIgnoreCase(enter)) {
            trackFollowUserAction.obj_type = "otheruc";
        } else if ("user_relationship".equalsIgnoreCase(enter)) {
            trackFollowUserAction.pos = "uc_fans_tab";
        }
        Trackers.sendTrackData(trackFollowUserAction);
    }

    public static void sendFollowActionNew(int follow_uid, String action, String live_id, String obj_type, String live_role, String pos) {
        // Passes a null token, which leaves the record's token field at its default.
        sendFollowActionNew(follow_uid, action, live_id, obj_type, live_role, pos, null);
    }

    /**
     * Unlike sendFollowAction, every value goes through unmapped.
     */
    public static void sendFollowActionNew(int follow_uid, String action, String object_id, String obj_type, String role, String pos, String token) {
        TrackFollowUserAction trackFollowUserAction = new TrackFollowUserAction();
        trackFollowUserAction.action = action;
        trackFollowUserAction.follow_uid = String.valueOf(follow_uid);
        trackFollowUserAction.obj_type = obj_type;
        trackFollowUserAction.obj_id = object_id;
        trackFollowUserAction.role = role;
        trackFollowUserAction.pos = pos;
        if (token != null) {
            trackFollowUserAction.token = token;
        }
        Trackers.sendTrackData(trackFollowUserAction);
    }

    public static void sendPushSwitchLog(boolean isOpen) {
    }

    public static void sendPackagesCommonLog(String status, String list) {
        CryptoUtils.encrypt(list, "YOUR_ENCRYPTION_KEY");
        String encryList = "";
        TrackBasicAppGrab trackBasicAppGrab = new TrackBasicAppGrab();
        trackBasicAppGrab.status = status;
        trackBasicAppGrab.list = encryList;
        Trackers.sendTrackData(trackBasicAppGrab);
    }

    public static void sendRecCardPressLog(String tab_key, String pos) {
        TrackRecCardPress trackRecCardPress = new TrackRecCardPress();
        // The city is a stored string, and the gender an int turned into text by concatenation (1
        // becomes "1"). The same two reads recur in the card and dislike records below.
        trackRecCardPress.city = LocalStorage.getInstance().getString("CHOICE_AREA_ZIP", "0");
        trackRecCardPress.gender = "" + LocalStorage.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        trackRecCardPress.tab_key = tab_key;
        trackRecCardPress.pos = pos;
        Trackers.getTracker().track(trackRecCardPress);
    }

    /**
     * A card of the recommend page was tapped: its style, place and tokens, and the live it holds.
     */
    public static void sendCardClickLog(String tab_key, HomeRecCard card) {
        sendCardClickLog(tab_key, card, null);
    }

    /**
     * As above, for a card that opened a link (a banner): the link goes as the record's obj_key.
     */
    public static void sendCardClickLog(String tab_key, HomeRecCard card, String link) {
        // A null card sends nothing.
        if (card == null) {
            return;
        }
        TrackRecCardClick click = new TrackRecCardClick();
        // A null link leaves obj_key at its default.
        if (link != null) {
            click.obj_key = link;
        }
        click.city = LocalStorage.getInstance().getString("CHOICE_AREA_ZIP", "0");
        click.gender = "" + LocalStorage.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        click.tab_key = tab_key;
        // The position becomes decimal text, so 3 becomes "3".
        click.pos = String.valueOf(card.position);
        // Each nested part is checked on its own. A missing cover leaves obj_type unset. A missing
        // live_info leaves obj_id, token and obj_uid unset, and a missing creator leaves only
        // obj_uid unset.
        if (card.cover != null) {
            click.obj_type = String.valueOf(card.cover.style);
        }
        if (card.data != null) {
            click.card_token = card.data.token;
            click.title = card.data.text;
            LiveModel live = card.data.live_info;
            if (live != null) {
                click.obj_id = live.id;
                click.token = live.token;
                if (live.creator != null) {
                    click.obj_uid = String.valueOf(live.creator.id);
                }
            }
        }
        Trackers.getTracker().track(click);
    }

    /**
     * An operation card (of the official channel) was tapped; its key is where it leads.
     */
    public static void sendOperCardClickLog(String tab_key, HomeRecCard card) {
        // A null card sends nothing.
        if (card == null) {
            return;
        }
        TrackRecCardClick click = new TrackRecCardClick();
        click.city = LocalStorage.getInstance().getString("CHOICE_AREA_ZIP", "0");
        click.gender = "" + LocalStorage.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        click.tab_key = tab_key;
        click.pos = String.valueOf(card.position);
        if (card.cover != null) {
            click.obj_type = String.valueOf(card.cover.style);
        }
        if (card.data != null) {
            click.card_token = card.data.token;
            click.title = card.data.text;
            // obj_key comes from redirect_type. No live fields are read, unlike sendCardClickLog.
            click.obj_key = card.data.redirect_type;
        }
        Trackers.getTracker().track(click);
    }

    public static void sendRecCardDislikePv(String tab_key, String live_id, String live_uid, String pos, String token) {
        TrackRecCardDislike dislike = new TrackRecCardDislike();
        dislike.city = LocalStorage.getInstance().getString("CHOICE_AREA_ZIP", "0");
        dislike.gender = "" + LocalStorage.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        dislike.tab_key = tab_key;
        // obj_type is fixed to "live" whatever is being disliked.
        dislike.obj_type = "live";
        dislike.obj_id = live_id;
        dislike.obj_uid = live_uid;
        dislike.pos = pos;
        dislike.token = token;
        Trackers.getTracker().track(dislike);
    }

    /**
     * A live of the follow page's recommendations was marked "not interested".
     */
    public static void sendFollowDislikePv(String token, String live_id, String live_uid, String rec_size,
                                           String delete_token) {
        // All values go through unchanged; unlike the recommendation-card records, no LocalStorage
        // values are read.
        TrackHallFollowDislike dislike = new TrackHallFollowDislike();
        dislike.token = token;
        dislike.live_id = live_id;
        dislike.live_uid = live_uid;
        dislike.rec_size = rec_size;
        dislike.delete_token = delete_token;
        Trackers.getTracker().track(dislike);
    }

    /**
     * The room's follow hint: action says what became of it, duration the seconds in the room.
     */
    public static void sendRoomFollowHintPVLog(int duration, String live_id, int live_uid, String action) {
        TrackFollowTips tips = new TrackFollowTips();
        // Duration and uid become decimal text, so 45 seconds becomes "45".
        tips.duration = String.valueOf(duration);
        tips.live_id = live_id;
        tips.live_uid = String.valueOf(live_uid);
        tips.action = action;
        Trackers.getTracker().track(tips);
    }
}
