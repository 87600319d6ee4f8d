/*
 * Turns one room push message, a JSON object keyed by its "tp" string, into a PublicMessage whose
 * numeric type code tells the caller which kind it is. Some kinds change nothing in the result and
 * instead update RoomManager fields, show a toast or post EventBus and MessageDispatcher events;
 * for those, parseMessage returns null. The parse helpers below read nested objects, and
 * parseMessage and other callers can call them directly. Several helpers have side effects:
 * parseGifts adds to RoomManager.receivedGoldCount, and syncUserLevel writes the current user's
 * level. A lazily created static Gson is shared by three of the helpers.
 */
package com.quavatro.cyvozo.business.room.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.RoomGiftWallH5Banner;
import com.cyvozo.gift.giftwall.event.RoomGiftWallDataRefreshEvent;
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate;
import com.cyvozo.gift.resource.WorthyGiftPubMessageModel;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.cyvozo.gift.fullscreen.state.DelayConfigEvent;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.game.bubble.entity.RewardPubMessageModel;
import com.quavatro.cyvozo.business.room.bottomvp.entity.BillTotals;
import com.quavatro.cyvozo.business.room.entity.EnsureEndLiveEvent;
import com.quavatro.cyvozo.business.room.entity.FirstGiftMessage;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.GuardStarEntity;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.RoomChatShareModel;
import com.quavatro.cyvozo.business.room.entity.RoomFreqModel;
import com.quavatro.cyvozo.business.room.entity.RoomHintTipModel;
import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;
import com.quavatro.cyvozo.business.room.entity.RoomPubTipsMsg;
import com.quavatro.cyvozo.business.room.entity.RoomUserLevelUpdate;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.entity.UserEnterRoomModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.roomdata.PlaceholderRoom;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.business.user.privilege.UpdatePrivilegeInfo;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.PriceEvent;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.render.EmojiEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import com.quavatro.cyvozo.common.plugin.model.Resource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so all parsing state is either local or lives in the RoomManager and
 * UserManager singletons.
 */
public class PublicMessageParser {

    private static final String logTag = PublicMessageParser.class.getSimpleName();
    /**
     * Created on first use by parseUpdatePrivilegeInfo, parsePrivilege or parseGiftWallGiftsJson
     * and then reused; parseReward and parseWorthyGift build their own Gson instead.
     */
    private static Gson gson = null;

    /**
     * Returns null for a null object, a message whose rcv is the current uid, a blank or unknown
     * tp, and the side-effect-only kinds (lmt, cfg, end, toast_v2, end_live). Only "paylive" is
     * matched ignoring case; every other tp must match exactly. Most results carry the liveId
     * argument, but pub_reward and pub_high take the id of the room the user is in now.
     */
    public static PublicMessage parseMessage(String liveId, JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }

        // A missing rcv reads as 0, so this check drops a message only when rcv equals the uid
        // from UserManager.
        int rcv = msJsonObj.optInt("rcv");
        if (rcv == UserManager.getInstance().getUid()) {
            return null;
        }
        String type = msJsonObj.optString("tp");

        if (StringUtils.isBlank(type)) {
            return null;
        } else if ("paylive".equalsIgnoreCase(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 63;
            pm.live_pay_h5_url = msJsonObj.optString("h5_url");
            return pm;
        } else if ("iu".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 14;
            try {
                // optInt gives 0 when "num" is absent or not numeric.
                pm.iu = msJsonObj.optInt("num");
            } catch (Exception e) {
                pm.iu = RoomManager.ins().goldCount;
            }
            return pm;
        } else if ("pp".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 10;
            pm.content = msJsonObj.optString("c");
            // Missing "t" leaves time at 0.
            pm.time = msJsonObj.optInt("t", 0);
            return pm;
        } else if ("pub".equals(type) || "pub_gc".equals(type)) {

            // Starts as type 1 (plain chat) and becomes type 8 when the message turns out to carry
            // a gift.
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 1;
            pm.fromUser = parseUser(msJsonObj.optJSONObject("from"));
            // If the sender is the current user with a changed level, the local level is updated
            // here before the message is shown.
            syncUserLevel(pm.fromUser);
            pm.content = msJsonObj.optString("c");
            pm.toUserId = msJsonObj.optInt("to");
            // Defaults to 1 when the server omits show_chat, so chat display is on unless it is
            // explicitly set off.
            pm.show_chat = msJsonObj.optInt("show_chat", 1);
            pm.ec = msJsonObj.optString("ec");
            pm.toUser = parseUser(msJsonObj.optJSONObject("g_to"));
            pm.rcv = msJsonObj.optInt("rcv");
            pm.fs = msJsonObj.optBoolean("fs");
            // parsePrivilege reads the nested "privilege_info" object of this same message, and
            // gives null when it is absent.
            pm.privilege_info = parsePrivilege(msJsonObj);
            pm.sub_tp = msJsonObj.optString("sub_tp");

            // card_effect is optional; when it is absent mSpineHintModel is left untouched.
            JSONObject card_effect = msJsonObj.optJSONObject("card_effect");
            if (card_effect != null) {
                SpineHintModel spineHintModel = new SpineHintModel();
                spineHintModel.isShow = card_effect.optInt("show_card");
                spineHintModel.hintContent = card_effect.optString("c");
                pm.mSpineHintModel = spineHintModel;
            }

            // A "gpub" sub type builds one gift from top-level fields (gift_id, res_id, gift_name,
            // seq). There is no count expansion, and unlike parseGifts it does not add to
            // receivedGoldCount.
            if (pm.sub_tp != null && !pm.sub_tp.isEmpty() && pm.sub_tp.equals("gpub")) {
                ServerGiftModel gift = new ServerGiftModel();
                gift.id = msJsonObj.optInt("gift_id");
                gift.res_id = msJsonObj.optInt("res_id");
                gift.name = msJsonObj.optString("gift_name");
                gift.seq = msJsonObj.optInt("seq");
                pm.type = 8;
                pm.gift = gift;

            } else {
                // parseGifts expands the "gift" object into count copies and adds their points to
                // receivedGoldCount. That happens before the rcv check below, so the gold is
                // counted even when this message is then dropped.
                List<ServerGiftModel> list = parseGifts(msJsonObj.optJSONObject("gift"));
                if (!CollectionUtils.isEmpty(list)) {
                    pm.type = 8;
                    pm.gifts = list;
                    if (pm.rcv == UserManager.getInstance().getUid()) {
                        return null;
                    } else {
                        pm.content = msJsonObj.optString("c");
                    }
                }
            }
            return pm;
        } else if ("pub_reward".equals(type)) {

            // Collects the live_blk entries as strings; an absent or empty array leaves an empty
            // list, so pm.blk becomes a zero-length array rather than null.
            JSONArray blk_jsonarray = msJsonObj.optJSONArray("live_blk");
            List<String> blk_live_list = new ArrayList<String>();
            if (null != blk_jsonarray && blk_jsonarray.length() > 0) {
                for (int i = 0; i < blk_jsonarray.length(); i++) {
                    blk_live_list.add(blk_jsonarray.optString(i));
                }
            }

            // Ignores the liveId argument: uses the current video live id, and falls back to the
            // club (audio room) live id when there is no current live.
            String livingId = "";
            if (RoomManager.ins().currentLive != null) {
                livingId = RoomManager.ins().currentLive.id;
            } else { //有可能在音频房间
                livingId = ClubManagerInstance.getInstance().getLiveId();
            }
            PublicMessage pm = new PublicMessage(livingId);
            pm.type = 69;
            pm.fromUser = parseUser(msJsonObj.optJSONObject("from"));
            syncUserLevel(pm.fromUser);
            pm.content = msJsonObj.optString("c");
            // The "gift" object is mapped by Gson into a RewardPubMessageModel; an absent object
            // leaves reward null.
            pm.reward = parseReward(msJsonObj.optJSONObject("gift"));
            pm.blk = blk_live_list.toArray(new String[]{});
            return pm;
        } else if ("pub_high".equals(type)) {

            // Same layout as pub_reward, but with type 72, a "showid" value and a
            // WorthyGiftPubMessageModel built from "gift".
            JSONArray blk_jsonarray = msJsonObj.optJSONArray("live_blk");
            List<String> blk_live_list = new ArrayList<String>();
            if (null != blk_jsonarray && blk_jsonarray.length() > 0) {
                for (int i = 0; i < blk_jsonarray.length(); i++) {
                    blk_live_list.add(blk_jsonarray.optString(i));
                }
            }

            String livingId = "";
            if (RoomManager.ins().currentLive != null) {
                livingId = RoomManager.ins().currentLive.id;
            } else { //有可能在音频房间
                livingId = ClubManagerInstance.getInstance().getLiveId();
            }
            PublicMessage pm = new PublicMessage(livingId);
            pm.type = 72;
            pm.fromUser = parseUser(msJsonObj.optJSONObject("from"));
            syncUserLevel(pm.fromUser);
            pm.content = msJsonObj.optString("c");
            pm.showId = msJsonObj.optString("showid");
            pm.worthyGift = parseWorthyGift(msJsonObj.optJSONObject("gift"));
            pm.blk = blk_live_list.toArray(new String[]{});
            return pm;
        } else if ("jre".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 13;
            pm.eid = msJsonObj.optInt("eid");
            pm.content = msJsonObj.optString("ct");
            pm.fromUser = parseUser(msJsonObj.optJSONObject("u"));
            pm.commonResId = msJsonObj.optInt("common_res_id");
            pm.svgaCommonResId = msJsonObj.optInt("svga_common_res_id");
            // A missing svga_common_res_id reads as 0 and turns isSvgaResource off. Otherwise the
            // flag keeps whatever PublicMessage set it to.
            if (pm.svgaCommonResId == 0) {
                pm.isSvgaResource = false;
            }
            return pm;
        } else if ("ff".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 15;
            pm.followHintModel = parseFollowHint(msJsonObj);
            pm.fs = msJsonObj.optBoolean("fs");
            return pm;
        } else if ("sys".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);

            // A "jr" object with a user "u" and non-blank "c" makes this a type 68 user-entered
            // message. Anything else falls back to a type 3 system text with an optional heart
            // color from "gcl".
            JSONObject parseJObj = msJsonObj.optJSONObject("jr");

            if (null != parseJObj) {
                UserEnterRoomModel userEnterRoomModel = parseUserEnterRoom(parseJObj);
                if (userEnterRoomModel != null) {
                    pm.type = 68;
                    pm.fromUser = userEnterRoomModel.user;
                    pm.content = userEnterRoomModel.content;
                    return pm;
                }
            }
            pm.type = 3;
            pm.content = msJsonObj.optString("c");
            pm.heartColor = parseHeartColor(msJsonObj.optJSONArray("gcl"));
            return pm;
        } else if ("manager".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 58;
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("usernu".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 4;
            // n is the count the server sends, kept separately from the possibly shorter userinfo
            // list.
            pm.num = msJsonObj.optInt("n");
            pm.onlineUsers = parseOnlineUsers(msJsonObj.optJSONArray("userinfo"));
            return pm;
        } else if ("lmt".equals(type)) {
            // lmt only updates RoomManager limits; no return happens in this branch, so control
            // falls to the second chain, which matches nothing and returns null.
            JSONArray lmtsJsonArray = msJsonObj.optJSONArray("lmts");
            if (null != lmtsJsonArray && lmtsJsonArray.length() > 0) {

                ArrayList<RoomFreqModel> freqList = new ArrayList<RoomFreqModel>();
                JSONObject freqObj = null;
                for (int i = 0; i < lmtsJsonArray.length(); i++) {
                    try {
                        freqObj = lmtsJsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (null != freqObj) {
                        RoomFreqModel freqModel = new RoomFreqModel();
                        freqModel.tp = freqObj.optString("tp");
                        freqModel.lmt = freqObj.optInt("lmt");
                        freqList.add(freqModel);
                    }
                }

                // Only "cht" and "lk" entries are applied; if the same tp appears twice, the later
                // entry wins.
                for (RoomFreqModel model : freqList) {
                    if ("cht".equals(model.tp)) {
                        RoomManager.ins().chatFreq = model.lmt;
                    } else if ("lk".equals(model.tp)) {
                        RoomManager.ins().likeFreq = model.lmt;
                    }
                }
            }
        } else if ("cfg".equals(type)) {
            // cfg applies room switches and then always returns null. Each entry's tp is matched
            // by suffix in the order chat, like, gift, barrage. For example, "room_gift" takes the
            // gift branch, and a tp ending in none of these is ignored.
            JSONArray cfgArray = msJsonObj.optJSONArray("cfg");
            if (cfgArray == null) {
                return null;
            }

            for (int i = 0; i < cfgArray.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = cfgArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (null == obj) {
                    continue;
                }

                String tp = obj.optString("tp");
                if (tp.endsWith("chat")) {
                    RoomManager.ins().isPauseChat = obj.optBoolean("forbid");
                    // A missing "freq" writes 0 into chatFreq.
                    RoomManager.ins().chatFreq = obj.optInt("freq");
                } else if (tp.endsWith("like")) {
                    RoomManager.ins().isForbidLike = obj.optBoolean("forbid"); // 是否禁止点赞
                } else if (tp.endsWith("gift")) {
                    RoomManager.ins().isForbidGift = obj.optBoolean("forbid");
                    RoomManager.ins().giftFreq = obj.optInt("freq");

                    // 禁掉的礼物效果列表
                    RoomManager.ins().banGiftEffectList.clear();
                    JSONArray jsonArray = obj.optJSONArray("effect"); // 直播间禁用效果列表
                    // 直播间禁用特效列表
                    if (jsonArray != null) {
                        int index;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                index = jsonArray.getInt(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }

                            RoomManager.ins().banGiftEffectList.add(index);
                        }
                    }
                } else if (tp.endsWith("barrage")) {//是否开启弹幕
                    RoomManager.ins().isForbidBarrage = obj.optBoolean("forbid");
                    int price = obj.optInt("price");
                    int leftfreenum = obj.optInt("left_free_num");
                    String tip_content = obj.optString("tip_content");
                    // One PriceEvent is posted for every barrage entry, carrying the price, the
                    // free uses left and the tip text.
                    EventBus.getDefault().post(new PriceEvent(price, leftfreenum, tip_content));
                }
            }
            return null;
        } else if ("end".equals(type)) {
            // Posts dispatcher message 3027 with the "c" text, then a PlaceholderRoom event;
            // nothing is returned for display.
            MessageDispatcher.getInstance().postMessage(3027, 0, 0, msJsonObj.optString("c"));
            EventBus.getDefault().post(new PlaceholderRoom());
            return null;
        } else if ("ec".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 12;
            pm.uid = msJsonObj.optInt("uid");
            return pm;
        } else if ("fg".equals(type)) {
            // FirstGiftMessage is returned as a PublicMessage, with type 16 and its own pic field.
            FirstGiftMessage firstGiftMessage = new FirstGiftMessage(liveId);
            firstGiftMessage.type = 16;
            firstGiftMessage.content = msJsonObj.optString("c");
            firstGiftMessage.pic = msJsonObj.optString("pic");
            firstGiftMessage.fs = msJsonObj.optBoolean("fs");
            return firstGiftMessage;
        } else if ("ls".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 18;
            pm.fromUser = parseUser(msJsonObj.optJSONObject("u"));
            pm.slt = msJsonObj.optInt("slt");
            pm.adr = msJsonObj.optString("adr");
            JSONArray jsonArray = msJsonObj.optJSONArray("blk");
            // An absent "blk" array yields a zero-length array, not null, so readers can iterate
            // pm.blk without a null check.
            int n = jsonArray != null ? jsonArray.length() : 0;
            pm.blk = new String[n];
            for (int i = 0; i < n; i++) {
                pm.blk[i] = jsonArray.optString(i);
            }
            return pm;
        } else if ("ba".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 17;
            pm.title = msJsonObj.optString("t");
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("ann2".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 34; // 房间公告管理
            // parseLiveNotice reads the announcement fields from the top level of this message.
            pm.roomLiveNotice = parseLiveNotice(msJsonObj);
            return pm;
        } else if ("tj".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.fromUser = parseUser(msJsonObj.optJSONObject("from"));
            pm.type = 19;
            pm.content = msJsonObj.optString("c");
            pm.fs = msJsonObj.optBoolean("fs");
            return pm;
        } else if ("color".equals(type)) {
            //颜色字体公告
            PublicMessage pm = new PublicMessage(liveId);
            JSONObject user = msJsonObj.optJSONObject("from");
            pm.type = 25;
            pm.fromUser = parseUser(user);
            // parsePubTips reads bg_color, icon and display_nick from the top level of the same
            // message, not from a nested object.
            pm.roomPubTipsMsg = parsePubTips(msJsonObj);
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("toast_v2".equals(type)) {
            //本地提示toast v2
            String content = msJsonObj.optString("c");
            // The toast is shown only for non-blank text; the branch then falls through to the
            // final null.
            if (!StringUtils.isBlank(content)) {
                ToastUtil.show(content);
            }
        } else if ("star_gift".equals(type)) {
            //明星同款接口处理
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 28;
            // 扩展信息
            pm.content = msJsonObj.optString("msg");
            pm.giftId = msJsonObj.optInt("gift_id");
            pm.giftCount = msJsonObj.optInt("gift_count");

            return pm;
        } else if ("ulu".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 24;
            pm.roomUserLevelUpdate = new RoomUserLevelUpdate();
            // 扩展信息
            pm.roomUserLevelUpdate.tp = msJsonObj.optString("tp");
            pm.roomUserLevelUpdate.level = msJsonObj.optInt("level");
            pm.roomUserLevelUpdate.content = msJsonObj.optString("content");
            pm.roomUserLevelUpdate.dt = msJsonObj.optInt("dt");
            pm.roomUserLevelUpdate.level_url = msJsonObj.optString("level_url");
            return pm;
        } else if ("uulp".equals(type)) {
            // Same fields as ulu, but type 64, and roomUserLevelUpdate.tp becomes "uulp".
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 64;
            pm.roomUserLevelUpdate = new RoomUserLevelUpdate();
            // 扩展信息
            pm.roomUserLevelUpdate.tp = msJsonObj.optString("tp");
            pm.roomUserLevelUpdate.level = msJsonObj.optInt("level");
            pm.roomUserLevelUpdate.content = msJsonObj.optString("content");
            pm.roomUserLevelUpdate.dt = msJsonObj.optInt("dt");
            pm.roomUserLevelUpdate.level_url = msJsonObj.optString("level_url");
            return pm;
        } else if ("gulu".equals(type)) {

            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 53;
            pm.roomGiftWallUpdate = new RoomGiftWallUpdate();
            // The gift wall update records the numeric code, 53 here and 54 for gfu, so consumers
            // can tell a per-user update from a full one.
            pm.roomGiftWallUpdate.tp = pm.type;

            pm.roomGiftWallUpdate.uid = msJsonObj.optInt("uid");
            // Gifts are parsed field by field from the "gifts" array; gfu below maps the same key
            // with Gson instead.
            pm.roomGiftWallUpdate.gifts = parseGiftWallGifts(msJsonObj);
            return pm;
        } else if ("gpgw".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 55;
            // Carries no payload; the event object only signals a refresh.
            pm.roomGiftWallDataRefresh = new RoomGiftWallDataRefreshEvent();
            return pm;
        } else if ("gwh5".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 56;
            pm.roomGiftWallH5Banner = new RoomGiftWallH5Banner();
            pm.roomGiftWallH5Banner.h5_url = msJsonObj.optString("h5_url");
            return pm;
        } else if ("gfu".equals(type)) {

            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 54;
            pm.roomGiftWallUpdate = new RoomGiftWallUpdate();
            pm.roomGiftWallUpdate.tp = pm.type;

            // No uid is read for gfu, so roomGiftWallUpdate.uid keeps its default.
            pm.roomGiftWallUpdate.gifts = parseGiftWallGiftsJson(msJsonObj);
            return pm;

        } else if ("rhint".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 61;
            pm.roomHintTipModel = parseHintTip(msJsonObj);

            return pm;

        } else if ("edur".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 46;
            pm.mGiftPlayLagModel = parseGiftPlayLag(msJsonObj);
            return pm;

        } else if ("cv".equals(type)) {

            PublicMessage pm = new PublicMessage(liveId);
            JSONObject user = msJsonObj.optJSONObject("from");
            pm.type = 33;
            pm.fromUser = parseUser(user);
            pm.content = msJsonObj.optString("c");

            // replace starts as sent, then is forced off when the share button is not clickable.
            // The "sview" body and "click.t" values feed setClickShare, which sets clickShare.
            RoomChatShareModel roomChatShareModel = new RoomChatShareModel();
            roomChatShareModel.replace = msJsonObj.optBoolean("replace");
            JSONObject viewData = msJsonObj.optJSONObject("sview");
            if (viewData != null) {
                roomChatShareModel.btnContent = viewData.optString("body");
                JSONObject clickData = viewData.optJSONObject("click");
                if (clickData != null) {
                    roomChatShareModel.setClickShare(clickData.optString("t"));
                }
            }

            // Without a clickable share, the text switches to the "bc" alternative and no user
            // replacement happens.
            if (!roomChatShareModel.clickShare) {
                roomChatShareModel.replace = false;
                pm.content = msJsonObj.optString("bc");
            }

            // replaceUser is parsed from "to" only while replace is still true after the check
            // above.
            if (roomChatShareModel.replace) {
                roomChatShareModel.replaceUser = parseUser(msJsonObj.optJSONObject("to"));
            }

            pm.roomChatShareModel = roomChatShareModel;
            pm.msgFrom = msJsonObj.optString("msg_from");
            pm.mMsgFromShareCount = msJsonObj.optInt("count");
            return pm;
        } else if ("clu".equals(type)) {
            // clu, lsr, lst and lcd share one layout (channelid plus text) and differ only in type
            // code, with lcd also reading used_for.
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 40;
            pm.channelId = msJsonObj.optInt("channelid");
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("lsr".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 44;
            pm.channelId = msJsonObj.optInt("channelid");
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("lst".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 45;
            pm.channelId = msJsonObj.optInt("channelid");
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("lcd".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 41;
            pm.channelId = msJsonObj.optInt("channelid");
            pm.used_for = msJsonObj.optInt("used_for");
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("c.guard".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 50;
            pm.guardStarEntity = parseGuardStar(msJsonObj.optJSONObject("guard_star"));
            return pm;
        } else if ("c.privi".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 51;
            pm.updatePrivilegeInfo = parseUpdatePrivilegeInfo(msJsonObj);
            return pm;
        } else if ("bblc".equals(type)) {
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 59;
            // Both totals default to 0 when absent.
            pm.billBoardEntity = new BillTotals(msJsonObj.optInt("bill_total"), msJsonObj.optInt("sender_total"));
            return pm;
        } else if ("end_live".equals(type)) {
            String msg = msJsonObj.optString("c");
            // end_live only posts EnsureEndLiveEvent with the "c" text, then falls through to the
            // final null.
            EventBus.getDefault().post(new EnsureEndLiveEvent(msg));
        }

        //分享到个人主页
        if ("share_to_homepage".equals(type)) {
            // This second chain is reached by every tp the first chain did not return from,
            // including lmt, toast_v2 and end_live, which match nothing here.
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 67;
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("bq".equals(type)) { //房间表情
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 66;
            // The whole message is mapped into an EmojiEntity. When the entity or its desc is
            // null, pm is still returned with only type 66 set.
            pm.emojiEntity = SafeJsonUtils.fromJson(msJsonObj.toString(), EmojiEntity.class);
            if (pm.emojiEntity != null) {
                // The entity is stamped with the liveId argument, since the message JSON does not
                // supply it to the entity.
                pm.emojiEntity.liveId = liveId;
                if (pm.emojiEntity.desc != null) {
                    pm.content = pm.emojiEntity.desc.content;
                    if (pm.emojiEntity.from != null)
                        pm.fromUser = pm.emojiEntity.from.mapUserModel();
                    pm.emoji = pm.emojiEntity.desc.img;
                }
            }
            return pm;
        } else if ("pub_collect".equals(type)) { //评论收藏房间
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 70;
            // The user id comes from "userid" here, not "uid" as in the ec branch.
            pm.uid = msJsonObj.optInt("userid");
            pm.content = msJsonObj.optString("c");
            return pm;
        } else if ("background".equals(type)) {
            //如果是背景的类型
            PublicMessage pm = new PublicMessage(liveId);
            pm.type = 71;
            // optString returns the JSON text of "bg" whether it arrives as a nested object or as
            // a string, and that text is then mapped into RoomBgInfo.
            pm.roomBgInfo = SafeJsonUtils.fromJson(msJsonObj.optString("bg"), RoomBgInfo.class);
            return pm;
        }
        return null;
    }

    /**
     * Writes only when the user is the current RoomManager user and the level differs. For
     * example, current user id 10 at level 5 and a message sender id 10 at level 6: both
     * RoomManager.currentUser and UserManager's current user become level 6.
     */
    public static void syncUserLevel(UserModel user) {
        if (user == null) {
            return;
        }

        if (RoomManager.ins().currentUser != null && user.id == RoomManager.ins().currentUser.id && RoomManager.ins().currentUser.level != user.level) {
            RoomManager.ins().currentUser.level = user.level;
            UserModel temp = UserManager.getInstance().getCurrentUser();
            if (temp != null) {
                temp.level = user.level;
            }
        }
    }

    /**
     * One gift object as a model (a recorded live's event; parseGifts makes each copy with it).
     * It leaves the room's received gold alone (a record replays, nobody gives).
     * Returns null for a null object.
     */
    public static ServerGiftModel parseGift(JSONObject gObj) {
        if (gObj == null) {
            return null;
        }
        ServerGiftModel model = new ServerGiftModel();
        model.id = gObj.optInt("id");
        model.res_id = gObj.optInt("res_id");
        model.name = gObj.optString("name");
        model.point = gObj.optInt("point");
        model.gold = gObj.optInt("gold");
        model.repeat = gObj.optInt("repeat");
        model.seq = gObj.optInt("seq");
        // "cl" is an [R, G, B] array; when it is absent heartColor stays null.
        model.heartColor = parseHeartColor(gObj.optJSONArray("cl"));
        model.sub_res.bundle = gObj.optInt("bundle");
        model.sub_res.channel = gObj.optInt("channel");
        model.sub_res.bundle_effect_id = gObj.optInt("bundle_effect_id");
        model.gesture_switch = gObj.optInt("gesture_switch");
        model.gesture_resource = gObj.optInt("gesture_resource");
        model.no_clr_sc = gObj.optInt("no_clr_sc");
        // type is also read by parseGifts, which stops expanding copies after the first when type
        // is 1.
        model.type = gObj.optInt("type");
        return model;
    }

    /**
     * The like resources ({"id", "icon"} each) of a like event; entries that are not objects are
     * skipped. Returns null for a null array.
     */
    public static ArrayList<Resource> parseResources(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<Resource> resources = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Resource resource = new Resource();
                resource.id = item.optInt("id");
                resource.icon = item.optString("icon");
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * Returns null for a null object, otherwise at least one model. A count of 0 or less is
     * treated as 1, each copy is re-parsed with seq + i, and each copy's point is added to
     * RoomManager.receivedGoldCount. For example, count 3, seq 10 and point 5 give seqs 10, 11 and
     * 12 and add 15 gold; with type 1 only one model at seq 10 is made and 5 is added.
     */
    public static List<ServerGiftModel> parseGifts(JSONObject gObj) {

        List<ServerGiftModel> list = null;
        if (gObj != null) {
            int count = gObj.optInt("count");
            if (count <= 0) {
                count = 1;
            }
            int seq = gObj.optInt("seq");
            list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ServerGiftModel model = parseGift(gObj);
                model.seq = seq + i;

                RoomManager.ins().receivedGoldCount = RoomManager.ins().receivedGoldCount
                        + model.point;
                list.add(model);

                if(model.type == 1) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Maps the short server keys into a UserModel. Both portrait and ptr come from "ptr", and
     * verify_list is derived from vf_url.
     */
    public static UserModel parseUser(JSONObject fObj) {
        if (fObj == null) {
            return null;
        }

        UserModel user = new UserModel();
        user.id = fObj.optInt("id");
        user.rank_veri = fObj.optInt("rvf");
        user.nick = fObj.optString("nic");
        user.gender = fObj.optInt("gd");
        user.location = fObj.optString("lc");
        user.veri_info = fObj.optString("rvfr");
        user.description = fObj.optString("dsc");
        user.portrait = fObj.optString("ptr");
        user.level = fObj.optInt("lvl");
        user.hang_pic = fObj.optString("hang_pic");
        user.ptr = fObj.optString("ptr");
        user.good_id = fObj.optString("good_id");
        user.verified_url = fObj.optString("vf_url");
        user.head_frame_url = fObj.optString("hfu");
        // Gives a one-entry selected list when vf_url is non-empty, else null.
        user.verify_list = parseVerifyList(user.verified_url);
        return user;
    }

    /**
     * Maps the object to a model by converting it to JSON text and back through a fresh Gson.
     */
    private static RewardPubMessageModel parseReward(JSONObject object) {
        if (object == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(new String(object.toString()), RewardPubMessageModel.class);
    }

    private static WorthyGiftPubMessageModel parseWorthyGift(JSONObject object) {
        if (object == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(new String(object.toString()), WorthyGiftPubMessageModel.class);
    }

    /**
     * Returns a HeartColor for any non-null array. Each entry's text is parsed as an int, so 255
     * and "255" both work. A short array or a non-integer entry such as 12.5 is caught: channels
     * set before the failure keep their values, and the rest keep HeartColor defaults. For
     * example, [255, 0, 128] gives R=255, G=0, B=128.
     */
    public static HeartColor parseHeartColor(JSONArray colorArray) {
        if (colorArray == null) {
            return null;
        }
        HeartColor heartColor = new HeartColor();
        try {
            heartColor.R = Integer.parseInt(colorArray.get(0).toString());
            heartColor.G = Integer.parseInt(colorArray.get(1).toString());
            heartColor.B = Integer.parseInt(colorArray.get(2).toString());
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return heartColor;
    }

    /**
     * "msg" holds the privilege payload as JSON text, which the shared Gson maps directly.
     */
    public static UpdatePrivilegeInfo parseUpdatePrivilegeInfo(JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }

        String body = msJsonObj.optString("msg");

        if (gson == null) {
            gson = new Gson();
        }

        return gson.fromJson(body, UpdatePrivilegeInfo.class);

    }

    /**
     * Reads the nested "privilege_info" object; gives null when it is absent, otherwise maps it
     * through the shared Gson.
     */
    public static PrivilegeModel parsePrivilege(JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }
        JSONObject jo = msJsonObj.optJSONObject("privilege_info");
        PrivilegeModel privilegeModel = null;
        if (jo != null) {
            if (gson == null) {
                gson = new Gson();
            }
            privilegeModel = gson.fromJson(jo.toString(), PrivilegeModel.class);
        }
        return privilegeModel;

    }

    /**
     * Reads the hint text "c", the delay "tm" and the style "sty"; missing numbers default to 0.
     */
    public static FollowHintModel parseFollowHint(JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }

        FollowHintModel model = new FollowHintModel();
        model.tip = msJsonObj.optString("c");
        model.delayTime = msJsonObj.optInt("tm");
        model.type = msJsonObj.optInt("sty");

        return model;
    }

    private static RoomPubTipsMsg parsePubTips(JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }
        RoomPubTipsMsg msg = new RoomPubTipsMsg();
        msg.setBgColor(msJsonObj.optString("bg_color"));
        msg.setIcon(msJsonObj.optString("icon"));
        msg.setDisplayNick(msJsonObj.optBoolean("display_nick"));
        return msg;
    }

    /**
     * Always sets non-null blackList, whiteList and contentAndColor lists, which may be empty;
     * live is set only when a "live" object is present.
     */
    private static RoomLiveNotice parseLiveNotice(JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }
        RoomLiveNotice msg = new RoomLiveNotice();
        msg.actionType = msJsonObj.optInt("act");
        msg.stayTime = msJsonObj.optInt("dt");
        msg.href = msJsonObj.optString("href");
        msg.bgColor = msJsonObj.optString("bk_cl");
        msg.type = msJsonObj.optInt("type");
        JSONArray cArr = msJsonObj.optJSONArray("c_arr");
        JSONArray puid_blk = msJsonObj.optJSONArray("puid_blk");
        ArrayList<Integer> blS = new ArrayList<Integer>();
        if (puid_blk != null) {
            int npuid_blk = puid_blk.length();
            for (int i = 0; i < npuid_blk; i++) {
                // Non-numeric or missing entries read as 0 and are dropped along with real zeros.
                int uid = puid_blk.optInt(i);
                if (uid != 0) {
                    blS.add(uid);
                }
            }
        }
        msg.blackList = blS;

        JSONArray wl = msJsonObj.optJSONArray("wl");
        ArrayList<String> wlS = new ArrayList<String>();
        if (wl != null) {
            int nwl = wl.length();
            for (int i = 0; i < nwl; i++) {
                String wlId = wl.optString(i);
                if (wlId != null) {
                    wlS.add(wlId);
                }
            }
        }
        msg.whiteList = wlS;

        ArrayList<RoomLiveNotice.ConColor> conColors = new ArrayList<RoomLiveNotice.ConColor>();
        if (cArr != null) {
            int ncArr = cArr.length();
            for (int i = 0; i < ncArr; i++) {
                // Entries that are not objects are skipped; each kept one pairs a text "c" with
                // its color "cl".
                JSONObject jsonObject = cArr.optJSONObject(i);
                if (jsonObject != null) {
                    RoomLiveNotice.ConColor conColor = new RoomLiveNotice.ConColor();
                    conColor.c = jsonObject.optString("c");
                    conColor.cl = jsonObject.optString("cl");
                    conColors.add(conColor);
                }
            }
        }
        msg.contentAndColor = conColors;
        JSONObject live = msJsonObj.optJSONObject("live");
        if (live != null) {
            // The nested live object is converted back to text and mapped into a LiveModel.
            LiveModel liveModel = SafeJsonUtils.fromJson(live.toString(), LiveModel.class);

            msg.live = liveModel;
        }
        return msg;

    }

    /**
     * level_info.giftLevel is set only when the gift carries a "level_info" object.
     */
    private static ArrayList<GiftModel> parseGiftWallGifts(JSONObject msJsonObj) {
        // Always returns a list, empty when "gifts" is absent; entries that are not objects are
        // skipped.
        JSONArray gifts = msJsonObj.optJSONArray("gifts");
        ArrayList<GiftModel> giftModels = new ArrayList<GiftModel>();
        if (gifts != null) {
            int gles = gifts.length();
            for (int i = 0; i < gles; i++) {
                JSONObject jsonObject = gifts.optJSONObject(i);
                if (jsonObject != null) {
                    GiftModel giftModel = new GiftModel();
                    giftModel.id = jsonObject.optInt("id");
                    giftModel.dyna = jsonObject.optInt("dyna");
                    JSONObject level_info = jsonObject.optJSONObject("level_info");
                    if (level_info != null) {
                        giftModel.level_info.giftLevel = level_info.optInt("gift_level");
                    }
                    giftModels.add(giftModel);
                }
            }
        }
        return giftModels;
    }

    private static ArrayList<GiftModel> parseGiftWallGiftsJson(JSONObject msJsonObj) {
        // optString yields the array's JSON text, which Gson then maps as a whole.
        String giftsJSONStr = msJsonObj.optString("gifts");
        IKLog.debug("gifts=%s", giftsJSONStr);
        if (gson == null) {
            gson = new Gson();
        }
        // The TypeToken keeps the element type, so Gson builds GiftModel objects; its default List
        // implementation is ArrayList, which the assignment below relies on.
        java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<List<GiftModel>>() {
        }.getType();
        ArrayList<GiftModel> giftModels = gson.fromJson(giftsJSONStr, type);

        return giftModels;
    }

    private static GuardStarEntity parseGuardStar(JSONObject jsonObject) {
        // Copies uid, link, portrait, guard_pic and count from the guard_star object into the
        // entity through its setters.
        GuardStarEntity guardStarEntity = new GuardStarEntity();

        guardStarEntity.setUid(jsonObject.optInt("uid"));
        guardStarEntity.setLink(jsonObject.optString("link"));
        guardStarEntity.setPortrait(jsonObject.optString("portrait"));
        guardStarEntity.setGuard_pic(jsonObject.optString("guard_pic"));
        guardStarEntity.setCount(jsonObject.optInt("count"));

        return guardStarEntity;
    }


    private static DelayConfigEvent parseGiftPlayLag(JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }

        // All three values default to 0 when absent.
        DelayConfigEvent model = new DelayConfigEvent();
        model.priority = msJsonObj.optInt("priority");
        model.spine = msJsonObj.optInt("spine");
        model.face = msJsonObj.optInt("face");

        return model;
    }


    private static RoomHintTipModel parseHintTip(JSONObject msJsonObj) {
        if (msJsonObj == null) {
            return null;
        }

        // Copies position, text, colors and display time; the key "backgroud_color" is read
        // exactly as spelled.
        RoomHintTipModel model = new RoomHintTipModel();
        model.pos = msJsonObj.optString("pos");
        model.c = msJsonObj.optString("c");
        model.backgroud_color = msJsonObj.optString("backgroud_color");
        model.word_color = msJsonObj.optString("word_color");
        model.show_time = msJsonObj.optInt("show_time");

        return model;
    }

    public static ArrayList<UserModel.VerifyInfo> parseVerifyList(String vf_url) {
        ArrayList<UserModel.VerifyInfo> verifyInfos = null;
        // TextUtils.isEmpty treats both null and "" as empty, so neither gives a list.
        if (TextUtils.isEmpty(vf_url)) {
            verifyInfos = null;
        } else {
            verifyInfos = new ArrayList<>();
            UserModel.VerifyInfo verifyInfo = new UserModel.VerifyInfo();
            verifyInfo.url = vf_url;
            verifyInfo.is_selected = true;
            verifyInfos.add(verifyInfo);
        }
        return verifyInfos;
    }

    /**
     * Returns null unless "u" is an object and "c" is non-blank; that null sends the sys branch to
     * its type 3 fallback.
     */
    private static UserEnterRoomModel parseUserEnterRoom(JSONObject msJsonObj) {
        if (null == msJsonObj)
            return null;

        JSONObject userObj = msJsonObj.optJSONObject("u");
        String content = msJsonObj.optString("c");
        if (null == userObj || StringUtils.isBlank(content)) {
            return null;
        }

        UserEnterRoomModel userModel = new UserEnterRoomModel();
        userModel.content = content;

        // to parse u;
        userModel.user = parseUser(userObj);
        if (userModel.user == null) {
            return null;
        }

        return userModel;
    }

    /**
     * Returns null for a null array, otherwise a list in which entries that are not objects are
     * skipped.
     */
    private static List<UserModel> parseOnlineUsers(JSONArray userinfoArray) {
        List<UserModel> onlineUsers = null;

        if (null == userinfoArray)
            return null;
        else
            onlineUsers = new ArrayList<>();
        int n = userinfoArray.length();
        JSONObject jsonObject;
        for (int i = 0; i < n; i++) {
            jsonObject = userinfoArray.optJSONObject(i);
            if (jsonObject != null) {
                // Each user is built from "uid" and "portrait", with an empty string passed as the
                // second constructor argument.
                UserModel user = new UserModel(jsonObject.optInt("uid"), "", jsonObject.optString("portrait"));
                onlineUsers.add(user);
            }
        }
        return onlineUsers;
    }

}
