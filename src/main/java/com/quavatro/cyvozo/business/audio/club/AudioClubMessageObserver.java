/*
 * Turns room socket messages for the club's linked microphone into callbacks on one registered
 * ClubEventHandler. onMessage reads an error code and a content string from the "b" object, then
 * matches on the message type. Some types only log or show a toast on failure; others wrap err and
 * content in message objects and notify the handler. Types "s.pb" and "s.m" carry a batch in "ms"
 * that dispatchSubMessages routes by each entry's "tp". hl_users entries are built by
 * parseLinkUsersMsg and parseLinkUsers. The handler is set through setListener and removed through
 * clearListener; while none is set, every callback is skipped, but the toasts still appear.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.club.model.ClubLinkMKAgreeModel;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyMessage;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.room.connection.RoomMessageObserver;
import com.quavatro.cyvozo.business.audio.event.KeepAliveEvent;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioClubMessageObserver extends RoomMessageObserver {

    /**
     * The only receiver of callbacks. When it is null, messages are still parsed and logged but
     * not delivered.
     */
    private AudioClubCallbacks.ClubEventHandler linkMicListener;

    public AudioClubMessageObserver() {
    }

    /**
     * A null argument is ignored and leaves any existing handler in place, so removal has to go
     * through clearListener.
     */
    public void setListener(AudioClubCallbacks.ClubEventHandler linkMicEventListener) {
        if (null != linkMicEventListener) {
            this.linkMicListener = linkMicEventListener;
        }
    }

    public void clearListener() {
        this.linkMicListener = null;
    }

    @Override
    public void onMessage(String type, JSONObject jsonObject) {
        // Messages with an empty type or no JSON are dropped before any logging.
        if (StringUtils.isEmpty((CharSequence) type) || jsonObject == null) {
            return;
        }
        // Without a "b" object, err stays -1 and content stays "". When "b" exists but lacks "c",
        // content becomes null because of the null fallback.
        int err = -1;
        String content = "";
        ClubLogger.log("AudioClubMessageObserve", "Receive::" + jsonObject.toString());
        JSONObject jsonObjectB = jsonObject.optJSONObject("b");
        if (jsonObjectB != null) {
            err = jsonObjectB.optInt("err", -1);
            content = jsonObjectB.optString("c", null);
        }

        // Type matching is case-insensitive, except for "c.lka" and "c.hla", which must match
        // exactly. For c.hlc and c.hhu, a failure shows the content as a toast whether or not a
        // handler is set.
        if ("c.hlc".equalsIgnoreCase(type)) {
            ClubLogger.log("AudioClubMessageObserve", "acceptApply c.hlc response " + err + content);
            SioMessage message = new SioMessage(err, content);
            if (!message.isSuccess()) {
                ToastUtils.show(content);
            }
        } else if ("c.hhu".equalsIgnoreCase(type)) {
            ClubLogger.log("AudioClubMessageObserve", "HUG c.hhu response " + err + content);
            SioMessage message = new SioMessage(err, content);
            if (!message.isSuccess()) {
                ToastUtils.show(content);
            }
        } else if ("c.hhbm".equalsIgnoreCase(type)) {
            ClubLogger.log("AudioClubMessageObserve", "HUG c.hhbm response " + err + content);
        } else if ("c.hem".equalsIgnoreCase(type)) {
            if (null != linkMicListener) {
                linkMicListener.onSioMessageRemoved(new SioMessage(err, content));
            }
        } else if ("c.lka".equals(type)) {
            if (null != linkMicListener) {
                ClubLogger.log("AudioClubMessageObserve", "Receive c.lka onKeepAliveEvent  err = " + err);
                linkMicListener.onKeepAlive(new KeepAliveEvent(content, err));
            }
        } else if ("c.hla".equals(type)) {
            if (null != linkMicListener) {
                ClubLogger.log("AudioClubMessageObserve", "Receive c.hla ACK onLinkMicApplyEvent ");
                LinkApplyMessage msg = new LinkApplyMessage(err, content);
                linkMicListener.onLinkEntityUpdate(msg);
            }
        } else if ("c.mtfb".equalsIgnoreCase(type)) {
            // On success, MuteResponseMessage is parsed from the whole message rather than from
            // "b"; on failure, the handler gets onSioMessageCleared instead.
            if (null != linkMicListener) {
                ClubLogger.log("AudioClubMessageObserve", "MUTE c.mtfb response " + err + content);
                SioMessage message = new SioMessage(err, content);
                if (message.isSuccess()) {
                    linkMicListener.onMuteResponseReceived(JsonUtils.fromJson(jsonObject.toString(), MuteResponseMessage.class));
                } else {
                    linkMicListener.onSioMessageCleared(message);
                }
            }
        } else if ("c.mt".equalsIgnoreCase(type)) {
            ClubLogger.log("AudioClubMessageObserve", "MUTE c.mt response " + err + content);
            if (null != linkMicListener) {
                linkMicListener.onSioMessageReceived(new SioMessage(err, content));
            }
        } else if (err == -1403) {
            if (null != linkMicListener) {
                linkMicListener.onForbidden();
            }
        } else if ("s.pb".equalsIgnoreCase(type)) {
            dispatchSubMessages(jsonObject);
        } else if ("s.m".equalsIgnoreCase(type)) {
            dispatchSubMessages(jsonObject);
        }
    }

    /**
     * Walks the "ms" array in order. Entries that are not objects or have an empty "tp" are
     * skipped, and unrecognised tp values are ignored. Matching on tp is case-insensitive.
     */
    private void dispatchSubMessages(JSONObject jsonObject) {
        JSONArray ms = jsonObject.optJSONArray("ms");

        if (ms != null && ms.length() > 0) {
            int size = ms.length();

            for (int i = 0; i < size; i++) {
                JSONObject sub = ms.optJSONObject(i);
                if (sub != null) {
                    String tp = sub.optString("tp");

                    if (!StringUtils.isEmpty((CharSequence) tp)) {
                        if (tp.equalsIgnoreCase("hl_users")) {

                            // hl_users is parsed only when a handler exists, so without one the
                            // entry costs nothing.
                            if (null != linkMicListener) {
                                AudioLinkUsersMsg usersMsg = parseLinkUsersMsg(sub);
                                // The current user is linked when an entry with a push address belongs to them
                                boolean isLinkedMK = false;
                                // link_users is null when the array is missing or empty, or when
                                // parsing it failed, and in those cases the user counts as not
                                // linked.
                                if (usersMsg.link_users != null) {
                                    for (AudioLinkInfo linkInfo : usersMsg.link_users) {
                                        if (!StringUtils.isEmpty((CharSequence) linkInfo.pladr) && linkInfo.u.id == UserManager.getInstance().getUid()) {
                                            isLinkedMK = true;
                                            break;
                                        }
                                    }
                                }
                                // If the current user holds a push address in the list, the
                                // handler gets onLinkUsersRemoved; otherwise it gets
                                // onLinkUsersReceived, with the same message object either way.
                                if (isLinkedMK) {
                                    ClubLogger.log("AudioClubMessageObserve", "Receive hl_users onUserLinkMK");
                                    linkMicListener.onLinkUsersRemoved(usersMsg);
                                } else {
                                    ClubLogger.log("AudioClubMessageObserve", "Receive hl_users onLinkUsersBroadcast");
                                    linkMicListener.onLinkUsersReceived(usersMsg);
                                }
                            }
                        } else if ("audios_score".equalsIgnoreCase(tp)) {
                            // Parsed even when no handler is set. A null parse result is not
                            // delivered.
                            MakeFriendAudiosScoreEvent event = JsonUtils.fromJson(sub.toString(), MakeFriendAudiosScoreEvent.class);
                            if (null != linkMicListener && null != event) {
                                linkMicListener.onLoveValuesUpdated(event.score_info);
                            }
                        } else if (tp.equalsIgnoreCase("hln")) {
                            // "n" defaults to 0 when it is missing, and that 0 is still reported.
                            int linkNum = sub.optInt("n");

                            if (null != linkMicListener) {
                                ClubLogger.log("AudioClubMessageObserve", "Receive hln onLinkNumChange");
                                linkMicListener.onLinkStateChanged(linkNum);
                            }
                        } else if (tp.equalsIgnoreCase("hl_invite")) {
                            // hl_invite and hl_hold_user share the ClubLinkMKAgreeModel shape. An
                            // invite goes to onMkAgreeReceived and a hold goes to
                            // onMkAgreeRemoved.
                            ClubLinkMKAgreeModel model = JsonUtils.fromJson(sub.toString(), ClubLinkMKAgreeModel.class);
                            if (null != linkMicListener && null != model) {
                                ClubLogger.log("AudioClubMessageObserve", "Receive hl_invite ACK  onLinkMKAgree");
                                linkMicListener.onMkAgreeReceived(model);
                            }
                        } else if (tp.equalsIgnoreCase("hl_hold_user")) {
                            ClubLinkMKAgreeModel model = JsonUtils.fromJson(sub.toString(), ClubLinkMKAgreeModel.class);
                            if (null != linkMicListener && null != model) {
                                ClubLogger.log("AudioClubMessageObserve", "HUG hl_hold_user");
                                linkMicListener.onMkAgreeRemoved(model);
                            }
                        } else if (tp.equalsIgnoreCase("hl_role")) {
                            ClubPermissionModel model = JsonUtils.fromJson(sub.toString(), ClubPermissionModel.class);
                            if (null != linkMicListener && null != model) {
                                ClubLogger.log("AudioClubMessageObserve", "Receive hl_role  onPermissionChange");
                                linkMicListener.onPermissionUpdated(model);
                            }
                        } else if ("audio_mute".equalsIgnoreCase(tp)) {
                            // audio_mute goes to onMuteReceived and audio_mute_user goes to
                            // onMuteCancelled. Both parse the entry as a MuteMessage.
                            if (null != linkMicListener) {
                                ClubLogger.log("AudioClubMessageObserve", "MUTE  onMutedByAnchor");
                                linkMicListener.onMuteReceived(JsonUtils.fromJson(sub.toString(), MuteMessage.class));
                            }
                        } else if ("audio_mute_user".equalsIgnoreCase(tp)) {
                            if (null != linkMicListener) {
                                ClubLogger.log("AudioClubMessageObserve", "Receive audio_mute_user  onMutedEvent");
                                linkMicListener.onMuteCancelled(JsonUtils.fromJson(sub.toString(), MuteMessage.class));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing "version" reads as 0, and a missing "seat" leaves seat unset. "blk" is read with
     * getJSONArray, which throws when the key is absent; the catch leaves blk null. An empty array
     * also leaves blk null. When an entry is not an int, the loop stops there and leaves later
     * slots at 0; for example, [3,"x",5] gives blk = [3,0,0].
     */
    private AudioLinkUsersMsg parseLinkUsersMsg(JSONObject jsonObject) {
        AudioLinkUsersMsg usersMsg = new AudioLinkUsersMsg();
        usersMsg.tp = jsonObject.optString("tp");
        usersMsg.link_users = parseLinkUsers(jsonObject);
        usersMsg.version = jsonObject.optLong("version");
        JSONArray seatArray = jsonObject.optJSONArray("seat");
        if (seatArray != null) {
            usersMsg.seat = JsonUtils.parseList(seatArray.toString(), LinkSeatModel.class);
        }
        try {
            JSONArray blkArray = jsonObject.getJSONArray("blk");
            if (blkArray != null) {
                int size = blkArray.length();
                if (size > 0) {
                    usersMsg.blk = new int[size];
                    for (int index = 0; index < size; index++) {
                        usersMsg.blk[index] = blkArray.getInt(index);
                    }
                }
            }
        } catch (Exception ignored) {
            // "blk" is optional
        }
        return usersMsg;
    }

    /**
     * Returns null when "link_users" is missing or empty, or on any exception, which is logged.
     * Because getJSONObject throws for an entry that is not an object, one bad entry discards the
     * whole list. Absent fields default to 0, "" or false.
     */
    private List<AudioLinkInfo> parseLinkUsers(JSONObject jsonObject) {
        try {
            JSONArray usersArray = jsonObject.optJSONArray("link_users");
            if (usersArray != null) {
                int size = usersArray.length();
                if (size > 0) {
                    List<AudioLinkInfo> list = new ArrayList<>(size);
                    for (int index = 0; index < size; index++) {
                        JSONObject linkInfoJson = usersArray.getJSONObject(index);
                        if (linkInfoJson != null) {
                            AudioLinkInfo linkInfo = new AudioLinkInfo();
                            linkInfo.slt = linkInfoJson.optInt("slt");
                            linkInfo.start_time = linkInfoJson.optLong("start_time");
                            linkInfo.u = PublicMessageParser.parseUser(linkInfoJson.optJSONObject("u"));
                            linkInfo.mute = linkInfoJson.optInt("mute");
                            linkInfo.link_id = linkInfoJson.optString("link_id");
                            linkInfo.pull_addr = linkInfoJson.optString("pull_addr");
                            linkInfo.dis_slt = linkInfoJson.optInt("dis_slt");
                            linkInfo.location = linkInfoJson.optString("location");
                            linkInfo.pull_cdn = linkInfoJson.optString("pull_cdn");
                            linkInfo.pladr = linkInfoJson.optString("pladr");
                            linkInfo.pladr_uid = linkInfoJson.optString("pladr_uid");
                            linkInfo.hold = linkInfoJson.optBoolean("hold");
                            list.add(linkInfo);
                        }
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            Logger.error(true, "parseLinkUsers() error!!!", new Object[]{e});
        }
        return null;
    }
}
