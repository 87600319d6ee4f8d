/*
 * Receives room socket messages and turns the link-mic and image-cast ones into typed message
 * objects. onMessage reads the shared error code and text from the "b" object, and dispatchMessage
 * routes them by type string. Most types go to the one registered AudioLinkListener. Image-cast
 * and friend-matching results go to EventBus or CastPicManager instead. The batched types "s.pb"
 * and "s.m" carry an "ms" array, and each entry is routed again by its own "tp" field. Messages
 * meant for the listener are dropped while none is registered.
 */
package com.quavatro.cyvozo.business.audio.link;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.castpic.CastPicManager;
import com.quavatro.cyvozo.business.audio.castpic.model.CastImageMessage;
import com.quavatro.cyvozo.business.audio.castpic.model.CastImageModel;
import com.quavatro.cyvozo.business.audio.castpic.model.EmptyHolder;
import com.quavatro.cyvozo.business.audio.castpic.model.NamePair;
import com.quavatro.cyvozo.business.audio.castpic.model.StringPair;
import com.quavatro.cyvozo.business.audio.link.msg.AudioConfirmMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioCutMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioGrabMicMessage;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkKeepAliveMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicMessage;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendSioMessage;
import com.quavatro.cyvozo.business.room.link.msg.ClassInfoMessage;
import com.quavatro.cyvozo.business.room.link.msg.FriendRandRequestMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyUserNumChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkHostAutoConfirmMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.room.link.msg.Pladr;
import com.quavatro.cyvozo.business.room.message.RoomMessageObserver;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudioLinkMessageDispatcher extends RoomMessageObserver {
    private static final String TAG = AudioLinkMessageDispatcher.class.getSimpleName();
    /**
     * The single receiver for link-mic events, shared by every dispatch branch. It is null until
     * setLinkMicEventListener is called and again after clearLinkMicEventListener.
     */
    private AudioLinkListener linkMicListener;

    /**
     * Lazy holder idiom: INSTANCE is created when getInstance first touches this class, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final AudioLinkMessageDispatcher INSTANCE = new AudioLinkMessageDispatcher();
    }

    public static AudioLinkMessageDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AudioLinkMessageDispatcher() {
    }

    /**
     * A null argument is ignored, so this can only replace the listener. Use
     * clearLinkMicEventListener to remove it.
     */
    public void setLinkMicEventListener(AudioLinkListener listener) {
        if (listener != null) {
            this.linkMicListener = listener;
        }
    }

    public void clearLinkMicEventListener() {
        this.linkMicListener = null;
    }

    @Override
    public void onMessage(String type, JSONObject body) {
        // Messages with an empty type or a null body are dropped without any callback.
        if (!StringUtils.isEmpty(type) && body != null) {
            // -1 doubles as the "no result" value: it stays -1 when "b" is missing or has no
            // "err". Several branches treat -1 as failure.
            int errorCode = -1;
            String msg = null;
            JSONObject bJson = body.optJSONObject("b");
            if (bJson != null) {
                // Example: {"b":{"err":0,"c":"ok"}} gives errorCode 0 and msg "ok". {"b":{}} gives
                // -1 and null.
                errorCode = bJson.optInt("err", -1);
                msg = bJson.optString("c", (String) null);
            }

            dispatchMessage(type, body, errorCode, msg);
        }
    }

    private void dispatchMessage(String type, JSONObject body, int errorCode, String msg) {
        // Each type is compared case-insensitively, except "c.lka" and "c.mtfb", which need an
        // exact match.
        if ("c.agm".equalsIgnoreCase(type)) {
            if (this.linkMicListener != null) {
                AudioGrabMicMessage audioGrabMicMessage = new AudioGrabMicMessage(errorCode, msg);
                audioGrabMicMessage.errorCode = errorCode;
                audioGrabMicMessage.msg = msg;

                // optLong yields 0 when "version" is absent.
                audioGrabMicMessage.version = body.optLong("version");

                JSONArray sltArray = body.optJSONArray("slts");
                if (sltArray != null) {
                    audioGrabMicMessage.slts = new ArrayList<AudioGrabMicMessage.SlotInfo>();
                    for (int i = 0; i < sltArray.length(); ++i) {
                        // Each slot entry is copied as a slot index and a user id, in array order.
                        JSONObject jsltInfo = sltArray.optJSONObject(i);
                        AudioGrabMicMessage.SlotInfo slotInfo = new AudioGrabMicMessage.SlotInfo();
                        slotInfo.slt = jsltInfo.optInt("slt");
                        slotInfo.userid = jsltInfo.optInt("userid");
                        audioGrabMicMessage.slts.add(slotInfo);
                    }
                }

                this.linkMicListener.onAudioGrabMic(audioGrabMicMessage);
            }
        } else if ("c.abm".equalsIgnoreCase(type)) {
            // The confirm message is built whether or not a listener exists. pladr and version are
            // filled only when errorCode is 0, so failed confirms carry only the error code and
            // text.
            AudioConfirmMicMessage confirmMicMessage = new AudioConfirmMicMessage(errorCode, msg);
            if (errorCode == 0) {
                JSONObject pladrJson = body.optJSONObject("pladr");
                if (pladrJson != null) {
                    confirmMicMessage.pladr = JsonUtils.fromJson(pladrJson.toString(), Pladr.class);
                }
                confirmMicMessage.version = body.optLong("version");
            }

            if (this.linkMicListener != null) {
                this.linkMicListener.onAudioConfirmMic(confirmMicMessage);
            }
        } else if ("c.aem".equalsIgnoreCase(type)) {
            AudioEndMicMessage audioEndMicMessage = new AudioEndMicMessage(errorCode, msg);
            audioEndMicMessage.version = body.optLong("version");
            if (this.linkMicListener != null) {
                this.linkMicListener.onAudioEndMic(audioEndMicMessage);
            }
        } else if ("c.acm".equalsIgnoreCase(type)) {
            AudioCutMicMessage cutMicMessage = new AudioCutMicMessage();
            cutMicMessage.errorCode = errorCode;
            cutMicMessage.msg = msg;
            cutMicMessage.version = body.optLong("version");
            if (this.linkMicListener != null) {
                this.linkMicListener.onAudioCutMic(cutMicMessage);
            }
        } else if ("c.ala".equalsIgnoreCase(type)) {
            if (this.linkMicListener != null) {
                LinkApplyMessage message = new LinkApplyMessage(errorCode, msg);
                // The count defaults to 0 when "n" is absent.
                message.n = body.optInt("n", 0);
                this.linkMicListener.onLinkApply(message);
            }
        } else if ("s.pb".equalsIgnoreCase(type)) {
            // "s.pb" and "s.m" share the same batch handling.
            this.handleMessageList(body);
        } else if ("s.m".equalsIgnoreCase(type)) {
            this.handleMessageList(body);
        } else if ("c.lka".equals(type)) {
            if (this.linkMicListener != null) {
                AudioLinkKeepAliveMessage message = new AudioLinkKeepAliveMessage(errorCode, msg);
                this.linkMicListener.onAudioLinkKeepAlive(message);
            }
        } else if ("c.mtfb".equals(type)) {
            if (this.linkMicListener != null) {
                // -101 means the server sent a text to show. It goes to onText in place of a mute
                // response, and the full body is not parsed.
                if (errorCode == -101) {
                    this.linkMicListener.onText(msg);
                } else {
                    // The whole body, not just "b", is deserialised into the response object.
                    MuteResponseMessage message = JsonUtils.fromJson(body.toString(), MuteResponseMessage.class);
                    this.linkMicListener.onMuteResponse(message);
                }
            }
        } else if ("c.audio_upload_image".equalsIgnoreCase(type)) {
            // An upload reply counts as failed only when errorCode is -1, which includes replies
            // with no "b"/"err". Any other code is taken as success, and the returned url and
            // imageid are posted on EventBus.
            if (errorCode == -1) {
                CastPicManager.getInstance().postCastFailed(1);
            } else {
                NamePair pair = new NamePair();
                pair.first = body.optString("url");
                pair.second = body.optString("imageid");
                EventBus.getDefault().post(pair);
            }
        } else if ("c.audio_print_image".equalsIgnoreCase(type)) {
            // Only failure is reported for print requests. A successful reply has no effect here.
            if (errorCode == -1) {
                CastPicManager.getInstance().postCastFailed(1);
            }
        } else if ("c.audio_cancle_print".equalsIgnoreCase(type)) {
            if (errorCode == -1) {
                CastPicManager.getInstance().postCastFailed(1);
            }
        } else if ("c.mt".equalsIgnoreCase(type)) {
            // Only the -101 text case is forwarded for "c.mt". Every other result is ignored.
            if (errorCode == -101 && this.linkMicListener != null) {
                this.linkMicListener.onText(msg);
            }
        } else if ("c.aal".equalsIgnoreCase(type)) {
            // The friend-matching result is posted on EventBus whatever the error code.
            // Subscribers must check errorCode themselves.
            MakeFriendSioMessage response = new MakeFriendSioMessage();
            response.errorCode = errorCode;
            response.msg = msg;
            EventBus.getDefault().post(response);
        }

    }

    // Dispatches each entry of the "ms" array by its "tp" type.
    private void handleMessageList(JSONObject jsonObject) {
        JSONArray messageList = jsonObject.optJSONArray("ms");
        // A missing or empty "ms" array produces no callbacks.
        if (messageList != null && messageList.length() > 0) {
            int size = messageList.length();

            for (int i = 0; i < size; ++i) {
                JSONObject message = messageList.optJSONObject(i);
                if (message != null) {
                    String type = message.optString("tp");
                    // Entries without a "tp" are skipped. Unknown types fall through every branch
                    // and are ignored.
                    if (!StringUtils.isEmpty(type)) {
                        JSONObject userJson;
                        if ("ail".equalsIgnoreCase(type)) {
                            // The entry is deserialised even when no listener is registered, and
                            // the result is then discarded.
                            InviteMicMessage inviteMicMessage = JsonUtils.fromJson(message.toString(), InviteMicMessage.class);
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onInviteMic(inviteMicMessage);
                            }
                        } else if ("als".equalsIgnoreCase(type)) {
                            // The try covers the whole entry, so any parsing exception drops this
                            // message only. Later entries in the batch are still processed.
                            try {
                                AudioStartMicChangeMessage audioStartMicChangeMessage = new AudioStartMicChangeMessage();
                                audioStartMicChangeMessage.adr = message.optString("adr");
                                audioStartMicChangeMessage.slt = message.optInt("slt");
                                audioStartMicChangeMessage.dis_slt = message.optInt("dis_slt");
                                audioStartMicChangeMessage.tp = message.optString("tp");
                                userJson = message.optJSONObject("u");
                                audioStartMicChangeMessage.u = PublicMessageParser.parseUser(userJson);
                                // Unlike the opt* reads, getJSONArray throws when "blk" is absent
                                // or not an array. Such an entry ends in the catch, and
                                // onAudioStartMicChange is not called.
                                JSONArray blkArray = message.getJSONArray("blk");
                                if (blkArray != null) {
                                    int blkLength = blkArray.length();
                                    if (blkLength > 0) {
                                        // blk stays null when the array is empty.
                                        audioStartMicChangeMessage.blk = new int[blkLength];

                                        for (int k = 0; k < blkLength; ++k) {
                                            audioStartMicChangeMessage.blk[k] = blkArray.getInt(k);
                                        }
                                    }
                                }

                                // link_users is null when the entry has no non-empty "link_users"
                                // array or parsing fails.
                                audioStartMicChangeMessage.link_users = this.parseLinkUsers(message);
                                audioStartMicChangeMessage.version = message.optLong("version");
                                if (this.linkMicListener != null) {
                                    this.linkMicListener.onAudioStartMicChange(audioStartMicChangeMessage);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else if ("alr".equalsIgnoreCase(type)) {
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onHostWaitLinkMicStatusReset(
                                        JsonUtils.fromJson(message.toString(), HostWaitLinkMicStatusResetMessage.class));
                            }
                        } else if ("ale".equalsIgnoreCase(type)) {
                            // No try/catch here: all reads use opt* methods, and parseLinkUsers
                            // handles its own errors.
                            AudioEndMicChangeMessage endMicChangeMessage = new AudioEndMicChangeMessage();
                            endMicChangeMessage.slt = message.optInt("slt");
                            endMicChangeMessage.tp = message.optString("tp");
                            JSONObject pladrJson = message.optJSONObject("pladr");
                            if (pladrJson != null) {
                                endMicChangeMessage.pladr = JsonUtils.fromJson(pladrJson.toString(), Pladr.class);
                            }
                            endMicChangeMessage.link_users = this.parseLinkUsers(message);
                            endMicChangeMessage.version = message.optLong("version");
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onAudioEndMicChange(endMicChangeMessage);
                            }
                        } else if ("aln".equalsIgnoreCase(type)) {
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onLinkApplyUserNumChange(
                                        JsonUtils.fromJson(message.toString(), LinkApplyUserNumChangeMessage.class));
                            }
                        } else if ("ass".equalsIgnoreCase(type)) {
                            AudioStartMicMessage audioStartMicMessage = new AudioStartMicMessage();
                            // getJSONObject("u") throws when "u" is missing, unlike the "als"
                            // branch. The catch then drops this start-mic message.
                            try {
                                audioStartMicMessage.adr = message.optString("adr");
                                audioStartMicMessage.slt = message.optInt("slt");
                                audioStartMicMessage.dis_slt = message.optInt("dis_slt");
                                audioStartMicMessage.tp = message.optString("tp");
                                audioStartMicMessage.u = PublicMessageParser.parseUser(message.getJSONObject("u"));
                                audioStartMicMessage.link_users = this.parseLinkUsers(message);
                                audioStartMicMessage.version = message.optLong("version");
                                // The message location is copied from the first link user.
                                // Example: link_users [{location:"US"},{location:"FR"}] gives
                                // location "US". With no link users it keeps its default.
                                if (audioStartMicMessage.link_users != null && audioStartMicMessage.link_users.size() > 0) {
                                    audioStartMicMessage.location = audioStartMicMessage.link_users.get(0).location;
                                }
                                if (this.linkMicListener != null) {
                                    this.linkMicListener.onAudioStartMic(audioStartMicMessage);
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else if ("audio_mute_user".equalsIgnoreCase(type)) {
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onMute(JsonUtils.fromJson(message.toString(), MuteMessage.class));
                            }
                        } else if ("audio_link_users".equalsIgnoreCase(type)) {
                            AudioLinkUsersMsg messageObj = new AudioLinkUsersMsg();
                            messageObj.tp = message.optString("tp");
                            messageObj.link_users = this.parseLinkUsers(message);
                            messageObj.version = message.optLong("version");

                            // Here the blk parse alone is guarded. A missing or malformed "blk"
                            // leaves blk unset, but the link-users message is still delivered.
                            try {
                                JSONArray blkArray = message.getJSONArray("blk");
                                if (blkArray != null) {
                                    int blkLength = blkArray.length();
                                    if (blkLength > 0) {
                                        messageObj.blk = new int[blkLength];

                                        for (int k = 0; k < blkLength; ++k) {
                                            messageObj.blk[k] = blkArray.getInt(k);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }

                            if (this.linkMicListener != null) {
                                this.linkMicListener.onAudioLinkUsers(messageObj);
                            }
                        } else if ("print_image".equalsIgnoreCase(type)) {
                            CastImageMessage castImageMessage = JsonUtils.fromJson(message.toString(), CastImageMessage.class);
                            // Each image in the cast message is posted as its own id/url pair, in
                            // list order.
                            if (castImageMessage != null) {
                                ArrayList<CastImageModel> cuAll = castImageMessage.image;

                                for (CastImageModel model : cuAll) {
                                    StringPair pair = new StringPair();
                                    pair.first = model.imageid;
                                    pair.second = model.url;
                                    EventBus.getDefault().post(pair);
                                }
                            }
                        } else if ("print_image_cancle".equalsIgnoreCase(type)) {
                            // A cancel carries no data, so an empty holder object is posted for
                            // subscribers to react to.
                            EventBus.getDefault().post(new EmptyHolder());
                        } else if ("audio_mute".equalsIgnoreCase(type)) {
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onMuteChanged(JsonUtils.fromJson(message.toString(), MuteMessage.class));
                            }
                        } else if ("audios_score".equalsIgnoreCase(type)) {
                            // Events that fail to deserialise are not posted.
                            MakeFriendAudiosScoreEvent event = JsonUtils.fromJson(message.toString(), MakeFriendAudiosScoreEvent.class);
                            if (event != null) {
                                EventBus.getDefault().post(event);
                            }
                        } else if ("link_users_index".equalsIgnoreCase(type)) {
                            if (this.linkMicListener != null) {
                                // This type has no version read from the entry. The fixed -99 is
                                // passed as the listener's second argument.
                                this.linkMicListener.onLinkUsersUpdated(this.parseLinkUsers(message), -99L);
                            }
                        } else if ("friend_classes".equalsIgnoreCase(type)) {
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onClassInfo(JsonUtils.fromJson(message.toString(), ClassInfoMessage.class));
                            }
                        } else if ("friend_rand_room_request".equalsIgnoreCase(type)) {
                            if (this.linkMicListener != null) {
                                this.linkMicListener.onFriendRandRequest(JsonUtils.fromJson(message.toString(), FriendRandRequestMessage.class));
                            }
                        } else if ("alo".equalsIgnoreCase(type) && this.linkMicListener != null) {
                            this.linkMicListener.onLinkHostAutoConfirm(JsonUtils.fromJson(message.toString(), LinkHostAutoConfirmMessage.class));
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds link-user records from the "link_users" array in array order. It returns null, not an
     * empty list, when the array is missing or empty. Any exception, such as a non-object element
     * making getJSONObject throw, is logged and also yields null, so one bad element discards the
     * whole list.
     */
    private List<AudioLinkInfo> parseLinkUsers(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("link_users");
            if (jsonArray == null) {
                return null;
            } else {
                int size = jsonArray.length();
                if (size <= 0) {
                    return null;
                } else {
                    List<AudioLinkInfo> linkUserList = new ArrayList<>(size);

                    for (int i = 0; i < size; ++i) {
                        JSONObject linkUserJson = jsonArray.getJSONObject(i);
                        if (linkUserJson != null) {
                            AudioLinkInfo linkUserInfo = new AudioLinkInfo();
                            linkUserInfo.slt = linkUserJson.optInt("slt");
                            linkUserInfo.start_time = linkUserJson.optLong("start_time");
                            JSONObject userJson = linkUserJson.optJSONObject("u");
                            // Each user's nested "u" object is parsed by the shared
                            // PublicMessageParser, the same parser used for the start-mic user.
                            linkUserInfo.u = PublicMessageParser.parseUser(userJson);
                            linkUserInfo.mute = linkUserJson.optInt("mute");
                            linkUserInfo.link_id = linkUserJson.optString("link_id");
                            linkUserInfo.pull_addr = linkUserJson.optString("pull_addr");
                            linkUserInfo.dis_slt = linkUserJson.optInt("dis_slt");
                            linkUserInfo.location = linkUserJson.optString("location");
                            linkUserList.add(linkUserInfo);
                        }
                    }

                    return linkUserList;
                }
            }
        } catch (Exception e) {
            Logger.errorRecord(true, "parseLinkUsers() error!!!", new Object[]{e});
            return null;
        }
    }
}
