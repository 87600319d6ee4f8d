/*
 * Turns link-mic room events into typed callbacks on the MultiLinkEventListener passed to the
 * constructor. onMessage first reads an error code and a text from the optional "b" object, then
 * branches on the event name. Reply events such as c.fbm, c.fcm, c.fem and c.mgm build result
 * objects for the listener. Most reply events show a toast and write a log line when err is
 * non-zero. The s.pb and s.m events carry broadcast lists that go to handlePubMsg, which walks the
 * "ms" array and routes each entry by its "tp" field. Each callback is guarded by a null check on
 * the listener, so a null listener still produces toasts and logs but no callbacks.
 */
package com.quavatro.cyvozo.business.room.multilives;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.room.message.RoomMessageObserver;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.EndMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyUserNumChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.Pladr;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicChangeMessage;
import com.quavatro.cyvozo.business.room.multilives.entity.KeepAliveEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiCutEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkInviteConfirmEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkRefuseEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkedGuestsUpdateEvent;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiLinkMessageObserver extends RoomMessageObserver {
    /**
     * Set once in the constructor and may be null; every dispatch below checks it before calling.
     */
    public final MultiLinkEventListener listener;

    public MultiLinkMessageObserver(MultiLinkEventListener multiLinkEventListener) {
        this.listener = multiLinkEventListener;
    }

    /**
     * Handles an event only when its name is non-empty and its payload is non-null; any other
     * input is ignored without a log line.
     */
    @Override
    public void onMessage(String event, JSONObject json) {
        if (!StringUtils.isEmpty((CharSequence) event) && json != null) {
            String content;
            // When "b" is absent, err is set to -1 and content to null. Every branch that tests
            // err == 0 then treats the event as a failure.
            JSONObject baseJson = json.optJSONObject("b");
            int err;
            if (baseJson != null) {
                err = baseJson.optInt("err", -1);
                content = baseJson.optString("c", null);
            } else {
                err = -1;
                content = null;
            }
            // Unlike the other replies, the listener is called on failure as well. A consumer must
            // therefore check the err carried inside ConfirmMicMessage itself.
            if ("c.fbm".equalsIgnoreCase(event)) {
                ConfirmMicMessage confirmMicMessage = new ConfirmMicMessage(err, content);
                if (err == 0) {
                    JSONObject pladrJson = json.optJSONObject("pladr");
                    if (pladrJson != null) {
                        // The "pladr" object is deserialized only on success and only when
                        // present; otherwise pladr keeps its default.
                        confirmMicMessage.pladr = JsonUtils.fromJson(pladrJson.toString(), Pladr.class);
                    }
                    try {
                        // getString throws when "lk_id" or "ans" is missing. The catch then leaves
                        // the later fields unset; for example, a missing lk_id also skips ans and
                        // version. The message is still delivered.
                        confirmMicMessage.lk_id = json.getString("lk_id");
                        confirmMicMessage.ans = json.getString("ans");
                        // optLong yields 0 when "version" is absent.
                        confirmMicMessage.version = json.optLong("version");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    ToastUtils.show("同意上麦失败");
                    Logger.infoRecord(true, "MultiLinkMessageObserver", "agree upLink c.fbm operation: err = " + err + " content=" + content);
                }
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive---c.fbm--confirmMicMessage = %s", confirmMicMessage);
                if (this.listener != null) {
                    this.listener.onConfirmMic(confirmMicMessage);
                }
            } else if ("c.fcm".equalsIgnoreCase(event)) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive----c.fcm-------json = " + json.toString());
                if (err != 0) {
                    ToastUtils.show("主播切麦操作失败");
                    Logger.infoRecord(true, "MultiLinkMessageObserver", "主播切麦c.fcm操作失败 err =" + err + " content=" + content);
                } else if (this.listener != null) {
                    this.listener.onMultiCut(new MultiCutEvent(json.optLong("version")));
                }
            } else if ("c.fem".equalsIgnoreCase(event)) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive---c.fem----json=" + json.toString());
                if (err != 0) {
                    ToastUtils.show("嘉宾下麦操作失败");
                    Logger.infoRecord(true, "MultiLinkMessageObserver", "guest down c.fem operation err =" + err + " content=" + content);
                } else if (this.listener != null) {
                    this.listener.onMultiCutDone(new MultiCutEvent(json.optLong("version")));
                }
            } else if ("s.pb".equalsIgnoreCase(event)) {
                handlePubMsg(json);
            } else if ("s.m".equalsIgnoreCase(event)) {
                handlePubMsg(json);
            } else if ("c.mgm".equals(event)) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive---c.mgm----json= " + json.toString());
                if (err == 0) {
                    int length;
                    MultiLinkInviteConfirmEntity multiLinkInviteConfirmEntity = new MultiLinkInviteConfirmEntity();
                    multiLinkInviteConfirmEntity.slts = new ArrayList<>();
                    // With err 0 but a missing or empty "slts" array, nothing is delivered and no
                    // toast is shown.
                    JSONArray sltsArray = json.optJSONArray("slts");
                    if (sltsArray != null && sltsArray.length() > 0) {
                        length = sltsArray.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject sltJson = sltsArray.optJSONObject(index);
                            MultiLinkApplyUserEntity multiLinkApplyUserEntity = new MultiLinkApplyUserEntity();
                            // "slt" and "userid" default to 0 when a slot entry omits them.
                            multiLinkApplyUserEntity.slt = sltJson.optInt("slt");
                            multiLinkApplyUserEntity.id = sltJson.optInt("userid");
                            multiLinkInviteConfirmEntity.slts.add(multiLinkApplyUserEntity);
                        }
                        // The version is set only after every slot entry has been added, so the
                        // listener sees a complete entity.
                        multiLinkInviteConfirmEntity.version = json.optLong("version");
                        if (this.listener != null) {
                            this.listener.onLinkInviteConfirm(multiLinkInviteConfirmEntity);
                        }
                    }
                } else {
                    ToastUtils.show("邀请连麦失败");
                    Logger.infoRecord(true, "MultiLinkMessageObserver", "c.mgm operation err= " + err + " content = " + content);
                }
            } else if ("c.lka".equals(event)) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive---c.lka----json=" + json.toString());
                if (this.listener != null) {
                    this.listener.onKeepAlive(new KeepAliveEvent(content, err));
                }
            } else if ("c.fla".equals(event)) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive---c.fla----json=" + json.toString());
                if (err != 0) {
                    ToastUtils.show("申请连麦失败");
                    Logger.infoRecord(true, "MultiLinkMessageObserver", "require link c.fla operation err= " + err + " content = " + content);
                }
            } else if ("c.mt".equals(event)) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive---c.mt----json=" + json.toString());
                if (err != 0) {
                    ToastUtils.show("请求嘉宾静音失败");
                    Logger.infoRecord(true, "MultiLinkMessageObserver", "require mute operation err = " + err + " content = " + content);
                }
            } else if ("c.mtfb".equals(event)) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "receive---c.mtfb----json=" + json.toString());
                if (err != 0) {
                    ToastUtils.show("上报静音状态失败");
                    Logger.infoRecord(true, "MultiLinkMessageObserver", "upload mute state c.mtfb  err = " + err + " content = " + content);
                }
            }
        }
    }

    /* Dispatches each entry of the message's "ms" array by its "tp" type. */
    private void handlePubMsg(JSONObject json) {
        // A missing or empty "ms" array produces no callbacks.
        JSONArray msArray = json.optJSONArray("ms");
        if (msArray != null && msArray.length() > 0) {
            int length = msArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = msArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (item != null) {
                    String type = item.optString("tp");
                    // optString returns an empty string when "tp" is absent, so entries without a
                    // type are skipped here.
                    if (!StringUtils.isEmpty((CharSequence) type)) {
                        // Type names are matched case-insensitively for fls, fle, muted_user and
                        // friend_score, and case-sensitively for the rest.
                        if ("fls".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg-----fls------- json = " + item.toString());
                            try {
                                StartMicChangeMessage startMicChangeMessage = new StartMicChangeMessage();
                                // Scalar fields use the opt* getters, so a missing key yields ""
                                // or 0 instead of aborting.
                                startMicChangeMessage.adr = item.optString("adr");
                                startMicChangeMessage.slt = item.optInt("slt");
                                startMicChangeMessage.tp = item.optString("tp");
                                startMicChangeMessage.lk_id = item.optString("lk_id");
                                // getJSONObject throws when "u" is missing. The catch below then
                                // drops the whole entry, and onStartMicChange is not called.
                                startMicChangeMessage.u = PublicMessageParser.parseUser(item.getJSONObject("u"));
                                // For "fls" the version comes from the entry itself; the "fss"
                                // branch reads it from the outer message.
                                startMicChangeMessage.version = item.optLong("version");
                                // getJSONArray throws when "blk" is absent, so an "fls" entry
                                // without it is dropped. An empty array leaves blk null rather
                                // than a zero-length array.
                                JSONArray blkArray = item.getJSONArray("blk");
                                if (blkArray != null) {
                                    int blkSize = blkArray.length();
                                    if (blkSize > 0) {
                                        startMicChangeMessage.blk = new int[blkSize];
                                        for (int index = 0; index < blkSize; index++) {
                                            // getInt throws on a non-numeric element, which also
                                            // drops the entry.
                                            startMicChangeMessage.blk[index] = blkArray.getInt(index);
                                        }
                                    }
                                }
                                // "link_users" is required in the same way as "blk". The loop
                                // copies the "location" of the first user whose slot matches the
                                // message slot. For example, with slt 2 and link_users
                                // [{slt:1},{slt:2,location:"A"}], location becomes "A". With no
                                // match, location stays unset.
                                JSONArray linkUsers = item.getJSONArray("link_users");
                                if (linkUsers != null) {
                                    int linkSize = linkUsers.length();
                                    if (linkSize > 0) {
                                        for (int index = 0; index < linkSize; index++) {
                                            JSONObject linkInfoJson = linkUsers.getJSONObject(index);
                                            if (linkInfoJson != null) {
                                                int slt = linkInfoJson.optInt("slt");
                                                String location = linkInfoJson.optString("location");
                                                if (slt == startMicChangeMessage.slt) {
                                                    startMicChangeMessage.location = location;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (this.listener != null) {
                                    this.listener.onStartMicChange(startMicChangeMessage);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else if ("fle".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg -----fle------- json= " + item.toString());
                            if (this.listener != null) {
                                // For "fle" the version comes from the outer message rather than
                                // the entry. It then overwrites whatever version the deserialized
                                // entry held.
                                long version = json.optLong("version");
                                EndMicChangeMessage endMicChangeMessage = JsonUtils.fromJson(item.toString(), EndMicChangeMessage.class);
                                endMicChangeMessage.version = version;
                                this.listener.onEndMicChange(endMicChangeMessage);
                            }
                        } else if ("muted_user".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg---muted_user------ json = " + item.toString());
                            if (this.listener != null) {
                                this.listener.onMute(JsonUtils.fromJson(item.toString(), MuteMessage.class));
                            }
                        } else if ("mute".equals(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg---muted------json = " + item.toString());
                            if (this.listener != null) {
                                this.listener.onMuteApplied(JsonUtils.fromJson(item.toString(), MuteMessage.class));
                            }
                        } else if ("fln".equals(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg------fln----json= " + item.toString());
                            if (this.listener != null) {
                                this.listener.onLinkApplyUserNumChange(JsonUtils.fromJson(item.toString(), LinkApplyUserNumChangeMessage.class));
                            }
                        } else if ("fil".equals(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg------fil----json = " + item.toString());
                            if (this.listener != null) {
                                InviteMicMessage inviteMicMessage = JsonUtils.fromJson(item.toString(), InviteMicMessage.class);
                                inviteMicMessage.version = item.optLong("version");
                                this.listener.onInviteMic(inviteMicMessage);
                            }
                        } else if ("fss".equals(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg -----fss----json=" + item.toString());
                            try {
                                StartMicChangeMessage startMicChangeMessage = new StartMicChangeMessage();
                                startMicChangeMessage.adr = item.optString("adr");
                                startMicChangeMessage.slt = item.optInt("slt");
                                startMicChangeMessage.tp = item.optString("tp");
                                startMicChangeMessage.lk_id = item.optString("lk_id");
                                startMicChangeMessage.u = PublicMessageParser.parseUser(item.getJSONObject("u"));
                                startMicChangeMessage.version = json.optLong("version");
                                JSONArray linkUsers = item.getJSONArray("link_users");
                                if (linkUsers != null) {
                                    int linkSize = linkUsers.length();
                                    if (linkSize > 0) {
                                        for (int index = 0; index < linkSize; index++) {
                                            JSONObject linkInfoJson = linkUsers.getJSONObject(index);
                                            if (linkInfoJson != null) {
                                                int slt = linkInfoJson.optInt("slt");
                                                String location = linkInfoJson.optString("location");
                                                if (slt == startMicChangeMessage.slt) {
                                                    startMicChangeMessage.location = location;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (this.listener != null) {
                                    this.listener.onStartMicChangeDone(startMicChangeMessage);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else if ("end".equals(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg -----end----json=" + item.toString());
                            if (this.listener != null) {
                                // The entry's content is not read; every "end" entry becomes a
                                // SioMessage with code 0 and an empty text.
                                this.listener.onSioMessage(new SioMessage(0, ""));
                            }
                        } else if ("flr".equals(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg -----flr----json=" + item.toString());
                            if (this.listener != null) {
                                MultiLinkRefuseEntity multiLinkRefuseEntity = new MultiLinkRefuseEntity();
                                try {
                                    // "slt" and "version" default to 0 when absent.
                                    multiLinkRefuseEntity.slt = item.optInt("slt");
                                    multiLinkRefuseEntity.version = item.optLong("version");
                                } catch (Exception e) {
                                    multiLinkRefuseEntity = null;
                                }
                                this.listener.onLinkRefuse(multiLinkRefuseEntity);
                            }
                        } else if ("friend_score".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg-----friend_score------json = " + item.toString());
                            // The score is deserialized even when there is no listener, so it is
                            // only used if a listener exists.
                            MakeFriendAudiosScoreEvent scoreEvent = JsonUtils.fromJson(item.toString(), MakeFriendAudiosScoreEvent.class);
                            if (this.listener != null) {
                                this.listener.onAudiosScore(scoreEvent);
                            }
                        } else if ("friend_link_users".equals(type)) {
                            Logger.infoRecord(true, "MultiLinkMessageObserver", "handlePubMsg-----friend_link_users------json = " + item.toString());
                            // The whole entry is deserialized into MultiLinkedGuestsUpdateEvent
                            // and passed on as is.
                            MultiLinkedGuestsUpdateEvent linkedGuestEvent = JsonUtils.fromJson(item.toString(), MultiLinkedGuestsUpdateEvent.class);
                            if (this.listener != null) {
                                this.listener.onLinkedGuestsUpdate(linkedGuestEvent);
                            }
                        }
                    }
                }
            }
        }
    }
}
