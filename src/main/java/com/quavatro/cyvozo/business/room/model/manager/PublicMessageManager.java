/*
 * Routes incoming room messages by their numeric type to the room chat view, the plain and delayed
 * event buses, stores and other managers, and sends the user's own chat out through the room
 * socket. Server batches arrive through dispatchLiveMessages, which parses them and feeds each
 * message into dispatch. Its switch does one or more of three things: shows the message in the
 * room via dispatchToRoom, posts the message or one of its payload objects as an event, or hands
 * it to a private helper. Showing in the room only works while a refresh listener is registered
 * and still reachable through its weak reference; otherwise that part is silently dropped. Gift
 * and like messages pass on to RoomMsgTimerManager only while canReceiveGift is true.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyvozo.gift.delegate.event.BarrageEvent;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.message.MsgHeader;
import com.cyvozo.gift.floating.freestar.GiftFreeStarModel;
import com.cyvozo.gift.floating.packet.RedPacketEvent;
import com.cyvozo.gift.livetoast.LiveToastModel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.adsvideo.entity.CloseAndOpenWrapper;
import com.quavatro.cyvozo.business.room.message2.PublicMessageHolder;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.LiveMessageEntity;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.RoomRedPacketMessage;
import com.quavatro.cyvozo.business.room.goldcount.LiveGoldCountStore;
import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.onlineusernum.OnlineUserNumStore;
import com.quavatro.cyvozo.business.room.parser.LiveMessageEntityParser;
import com.quavatro.cyvozo.business.room.util.DelayedEventBus;
import com.quavatro.cyvozo.common.store.EnumValuePair;
import com.quavatro.cyvozo.business.room.ui.state.UserListState;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.ChannelShowTimeEvent;
import com.quavatro.cyvozo.mechanism.event.ChannelStartEvent;
import com.quavatro.cyvozo.mechanism.event.ClearSignal;
import com.quavatro.cyvozo.mechanism.event.CountDownEvent;
import com.quavatro.cyvozo.mechanism.event.H5UrlEvent;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.message.cache.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class PublicMessageManager {
    private static PublicMessageManager instance;
    /**
     * Held weakly so this singleton does not keep the registered listener alive; once it is
     * collected, dispatchToRoom stops delivering without any error.
     */
    private WeakReference<PublicMessageManager.MessageRefreshListener> refreshListenerRef;
    /**
     * When false, handleGift drops messages instead of forwarding them to RoomMsgTimerManager.
     * Other paths are unaffected, so a type-8 message with show_chat 1 still appears in chat.
     */
    public boolean canReceiveGift = true;

    private PublicMessageManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PublicMessageManager getInstance() {
        if (instance == null) {
            instance = new PublicMessageManager();
        }

        return instance;
    }

    /**
     * Delivers msg to the current refresh listener, or drops it when none is set or it was
     * collected. Type-8 messages log which of the two happened. The listener is fetched once into
     * a local and null-checked, so a collection after canRefresh only takes the drop branch.
     */
    public void dispatchToRoom(PublicMessage msg) {
        PublicMessageManager.MessageRefreshListener listener = this.canRefresh() ? this.refreshListenerRef.get() : null;
        if (listener != null) {
            if (msg != null && msg.type == 8) {
                Logger.infoRecord(true, "PublicMessageManager_GiftMessage_dispatchMsgToRoom", new Object[]{"可以刷新"});
            }

            listener.onMessageRefresh(msg);
        } else if (msg != null && msg.type == 8) {
            Logger.infoRecord(true, "PublicMessageManager_GiftMessage_dispatchMsgToRoom", new Object[]{"不可以刷新"});
        }

    }

    /**
     * Sends the current user's chat; with no logged-in user nothing is shown or sent. The sender
     * and the follow state from RoomManager are stamped on the message, and the room sees the
     * local echo before the network send.
     */
    public void send(PublicMessage msg) {
        UserModel current = UserManager.getInstance().getCurrentUser();
        if (current == null) {
            Logger.infoRecord(true, "PublicMessageManager.send() userModel==null, return", new Object[0]);
        } else {
            msg.fromUser = current;
            msg.fs = RoomManager.ins().hasFollowedHost;
            // A correct answer to the link speak-word game is not sent as chat. The local echo
            // shows the congratulation text instead of what was typed, and only the hit-word id
            // goes to the server.
            if (LinkStateManager.getInstance().matchesSpeakWord(msg)) {
                msg.content = ResourceUtils.getString(R.string.congratulate_speak_game_word_right);
                this.dispatchToRoom(msg);
                LinkSocketSender.sendHitWord(LinkStateManager.getInstance().getSpeakWordEntity().getId());
            } else {
                this.dispatchToRoom(msg);
                RoomSocketSender.sendChat(msg.content, msg.toUserId, msg.privilege_info);
            }

        }
    }

    /**
     * Stamps the sender and broadcasts content to toUserId without showing it locally. Does
     * nothing when no user is logged in.
     */
    public void sendToUser(PublicMessage msg) {
        UserModel current = UserManager.getInstance().getCurrentUser();
        if (current != null) {
            msg.fromUser = current;
            RoomSocketSender.sendBroadcast(msg.content, msg.toUserId);
        }
    }

    /**
     * msg must not be null, because its type is read first. Types with no case, such as 5 or 18,
     * match nothing and are ignored. Many cases both show the message in the room and post a
     * PublicMessageHolder, some through DelayedEventBus and some directly on EventBus.
     */
    public void dispatch(PublicMessage msg) {
        switch (msg.type) {
            case 1:
                this.dispatchToRoom(msg);
                DelayedEventBus.getInstance().post(new PublicMessageHolder(msg), true);
                break;
            case 2:
                // Type 2 reaches the like branch of RoomMsgTimerManager.dispatchMessage, which
                // shows the liked text for system likes.
                this.handleGift(msg);
                break;
            case 3:
                this.dispatchToRoom(msg);
                DelayedEventBus.getInstance().post(new PublicMessageHolder(msg), true);
                break;
            case 4:
                // Online-count updates bypass the chat and go only to the online user store,
                // carrying both the count and the user list.
                OnlineUserNumStore.getStore().dispatch(new EnumValuePair<>(OnlineUserNumStore.OnlineUserNumAction.Update, new UserListState(msg.num, msg.onlineUsers)));
                break;
            case 8:
                Logger.infoRecord(true, "PublicMessageManager_GiftMessage", new Object[]{"接收到礼物消息 json= " + JsonUtils.toJson(msg)});
                // A gpub sub type is only shown in chat and skips gift handling. Any other type-8
                // message is shown only when show_chat is 1, but it always reaches handleGift.
                // Either way a holder is posted last.
                if (msg.sub_tp != null && !msg.sub_tp.isEmpty() && msg.sub_tp.equals("gpub")) {
                    this.dispatchToRoom(msg);
                } else {
                    if (msg.show_chat == 1) {
                        this.dispatchToRoom(msg);
                    }

                    this.handleGift(msg);
                }

                EventBus.getDefault().post(new PublicMessageHolder(msg));
                break;
            case 9:
                this.dispatchToRoom(msg);
                EventBus.getDefault().post(new PublicMessageHolder(msg));
                // Type-9 messages must be RoomRedPacketMessage instances, or this cast throws
                // ClassCastException.
                RoomRedPacketManager.getInstance().enqueue((RoomRedPacketMessage) msg);
                break;
            case 10:
                // Messages with null or empty content are dropped.
                this.dispatchNonEmptyMessage(msg);
                break;
            case 11:
                this.handleGiftEvent(msg);
                DelayedEventBus.getInstance().post(new PublicMessageHolder(msg), true);
                break;
            case 12:
                // The same message is posted three ways: as itself, wrapped for the chatter (PublicMessageHolder), and
                // as a type and uid header.
                EventBus.getDefault().post(msg);
                EventBus.getDefault().post(new PublicMessageHolder(msg));
                EventBus.getDefault().post(new MsgHeader(msg.type, msg.uid));
                break;
            case 13:
                this.handleEnterRoom(msg);
                break;
            case 14:
                this.handleGoldCount(msg);
                break;
            case 15:
                // Visitors get nothing from this type: no chat line, no follow hint and no holder.
                if (!UserManager.getInstance().isVisitor()) {
                    this.dispatchToRoom(msg);
                    this.handleFollowHint(msg);
                    EventBus.getDefault().post(new PublicMessageHolder(msg));
                }
                break;
            case 16:
                this.dispatchToRoom(msg);
                break;
            case 17:
                this.handleNotice(msg);
                break;
            case 19:
                this.dispatchToRoom(msg);
                EventBus.getDefault().post(new PublicMessageHolder(msg));
                break;
            case 20:
                this.handleRoomTips(msg);
                break;
            case 21:
                this.handleLiveToast(msg);
                break;
            case 22:
                this.handleGiftPackage(msg);
                break;
            case 23:
                this.handleChest(msg);
                break;
            case 24:
                // Types 24 and 64 post the same roomUserLevelUpdate field.
                EventBus.getDefault().post(msg.roomUserLevelUpdate);
                break;
            case 25:
                this.dispatchToRoom(msg);
                DelayedEventBus.getInstance().post(new PublicMessageHolder(msg), true);
                break;
            case 26:
            case 27:
                EventBus.getDefault().post(new PublicMessageHolder(msg));
                break;
            case 28:
                this.sendFreeStarGift(msg);
                if (UserManager.getInstance().isVisitor()) {
                }
                break;
            case 29:
                // The event codes do not follow case order: 29 maps to 1, 30 to 3 and 31 to 2.
                this.handleFloatingPacketType1(msg);
                break;
            case 30:
                this.handleFloatingPacketType3(msg);
                break;
            case 31:
                this.handleFloatingPacketType2(msg);
                break;
            case 32:
                this.dispatchToRoom(msg);
                EventBus.getDefault().post(new PublicMessageHolder(msg));
                break;
            case 33:
                this.dispatchToRoom(msg);
                DelayedEventBus.getInstance().post(new PublicMessageHolder(msg), true);
                break;
            case 34:
                this.handleLiveNotice(msg);
                break;
            case 40:
                EventBus.getDefault().post(new ClearSignal());
                break;
            case 41:
                // content is parsed as JSON, and missing keys read as 0 or an empty string.
                // Malformed content lands in the catch and nothing is posted. With used_for -1 the
                // event carries range and stay but no channel. Otherwise it is bound to channelId,
                // and its flag is true only for used_for 1. For example, content
                // {"countdown":10,"tip":"go"} with used_for 1 gives CountDownEvent(channelId, 10,
                // "go", true).
                try {
                    int countDown;
                    String tip;
                    int range;
                    int stay;
                    JSONObject object;
                    if (msg.used_for == -1) {
                        object = new JSONObject(msg.content);
                        countDown = object.optInt("countdown");
                        tip = object.optString("tip");
                        range = object.optInt("range");
                        stay = object.optInt("stay");
                        EventBus.getDefault().post(new CountDownEvent(countDown, range, tip, stay));
                        break;
                    }

                    object = new JSONObject(msg.content);
                    countDown = object.optInt("countdown");
                    tip = object.optString("tip");
                    if (msg.used_for == 1) {
                        EventBus.getDefault().post(new CountDownEvent(msg.channelId, countDown, tip, true));
                    } else {
                        EventBus.getDefault().post(new CountDownEvent(msg.channelId, countDown, tip, false));
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            case 44:
                try {
                    // A missing start_at reads as 0; malformed JSON is swallowed and no event is
                    // posted.
                    JSONObject object = new JSONObject(msg.content);
                    long startTime = object.optLong("start_at");
                    String startTip = object.optString("tip");
                    String channelName = object.optString("channel_name");
                    EventBus.getDefault().post(new ChannelStartEvent(msg.channelId, startTime, startTip, channelName));
                    break;
                } catch (Exception e) {
                    break;
                }
            case 45:
                try {
                    // A missing show_time reads as 0; a parse failure posts nothing.
                    JSONObject object = new JSONObject(msg.content);
                    long showTime = object.optLong("show_time");
                    EventBus.getDefault().post(new ChannelShowTimeEvent(msg.channelId, showTime));
                    break;
                } catch (Exception e) {
                    break;
                }
            case 46:
                EventBus.getDefault().post(msg.mGiftPlayLagModel);
                break;
            case 47:
                EventBus.getDefault().post(msg.mRoomCommonRedPacketModel);
                break;
            case 48:
                EventBus.getDefault().post(new CloseAndOpenWrapper(msg.closeAndOpenEntity));
                break;
            case 49:
                EventBus.getDefault().post(msg.mTocRedPacketModelList);
                break;
            case 50:
                EventBus.getDefault().post(msg.guardStarEntity);
                break;
            case 51:
                EventBus.getDefault().post(msg.updatePrivilegeInfo);
                break;
            case 53:
            case 54:
                EventBus.getDefault().post(msg.roomGiftWallUpdate);
                break;
            case 55:
                EventBus.getDefault().post(msg.roomGiftWallDataRefresh);
                break;
            case 56:
                EventBus.getDefault().post(msg.roomGiftWallH5Banner);
                break;
            case 58:
                this.dispatchToRoom(msg);
                EventBus.getDefault().post(new PublicMessageHolder(msg));
                break;
            case 59:
                EventBus.getDefault().post(msg.billBoardEntity);
                break;
            case 60:
                EventBus.getDefault().post(msg.expModel);
                break;
            case 61:
                EventBus.getDefault().post(msg.roomHintTipModel);
                break;
            case 63:
                EventBus.getDefault().post(new H5UrlEvent(msg.live_pay_h5_url));
                break;
            case 64:
                EventBus.getDefault().post(msg.roomUserLevelUpdate);
                break;
            // This is the last case, so it needs no break; there is no default branch.
            case 67:
                this.dispatchToRoom(msg);
                DelayedEventBus.getInstance().post(new PublicMessageHolder(msg), true);
        }

    }

    /**
     * Copies only content, gift id and gift count into a GiftFreeStarModel; a null message is
     * ignored.
     */
    private void sendFreeStarGift(PublicMessage msg) {
        if (msg != null) {
            GiftFreeStarModel freeStarModel = new GiftFreeStarModel();
            freeStarModel.content = msg.content;
            freeStarModel.freeGiftId = msg.giftId;
            freeStarModel.giftCount = msg.giftCount;
            EventBus.getDefault().post(freeStarModel);
        }

    }

    private void dispatchNonEmptyMessage(PublicMessage message) {
        if (message != null && !TextUtils.isEmpty(message.content)) {
            EventBus.getDefault().post(message);
        }

    }

    /**
     * Shared by types 2 and 8; only type 8 logs the gate state.
     */
    private void handleGift(PublicMessage msg) {
        if (msg != null && msg.type == 8) {
            Logger.infoRecord(true, "PublicMessageManager_GiftMessage_onGiftReceived", new Object[]{"canReceiveGift = " + this.canReceiveGift});
        }

        if (this.canReceiveGift) {
            // RoomMsgTimerManager chooses like or gift handling from the message type and its gift
            // field.
            RoomMsgTimerManager.getInstance().dispatchMessage(msg);
        }

    }

    private void handleRoomTips(PublicMessage msg) {
        if (msg != null && msg.roomTipsModel != null) {
            EventBus.getDefault().post(msg.roomTipsModel);
        }

    }

    private void handleLiveToast(PublicMessage msg) {
        if (msg != null && msg.content != null) {
            LiveToastModel model = new LiveToastModel();
            model.liveToastStr = msg.content;
            EventBus.getDefault().post(model);
        }

    }

    /**
     * Turns a type-11 message into a BarrageEvent with sender, target, text, the sender's
     * verified-picture URL, the liang and rank URLs, and the push model. A message without a
     * sender is dropped.
     */
    private void handleGiftEvent(PublicMessage msg) {
        UserModel user = msg.fromUser;
        if (user != null) {
            BarrageEvent event = new BarrageEvent(msg.liveId, msg.type, user, msg.content, msg.toUserId, CommonUtils.getVerifiedPicUrl(user), msg.liangUrl, msg.rankUrl);
            event.setPushModel(msg.mBarragePushModel);
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Requires a sender with a non-blank nick. Because the event is posted from the badge-load
     * callback, it may arrive after dispatch returns and after later messages were handled. It
     * reads the msg fields as they are when the callback runs.
     */
    private void handleEnterRoom(final PublicMessage msg) {
        if (msg != null) {
            final UserModel enterUserModel = msg.fromUser;
            if (enterUserModel != null && !StringUtils.isBlank(enterUserModel.nick)) {
                // The enter-room event is posted once the user's level badge is loaded
                CommonUtils.loadLevelBadge(enterUserModel.level, enterUserModel.gender, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(int level, Bitmap levelBadge) {
                        EventBus.getDefault().post(new EnterRoomEvent(msg.liveId, msg.enterRoomResModels, msg.type, enterUserModel, msg.eid, levelBadge, msg.content, msg.commonResId, msg.animationResId, msg.ct_animation_type, msg.labelEntityArrayList, msg.svgaCommonResId, msg.svgaAnimationResId, msg.isSvgaResource));
                    }
                });
            }
        }

    }

    private void handleFollowHint(PublicMessage msg) {
        if (msg != null && msg.followHintModel != null) {
            FollowHintModel model = msg.followHintModel;
            EventBus.getDefault().post(model);
        }

    }

    /**
     * Writes iu to RoomManager first, then publishes the same value to LiveGoldCountStore.
     */
    private void handleGoldCount(PublicMessage msg) {
        if (msg != null) {
            RoomManager.ins().goldCount = msg.iu;
            LiveGoldCountStore.getGoldCountStore().dispatch(new EnumValuePair<>(LiveGoldCountStore.LiveGoldCountAction.Update, msg.iu));
        }

    }

    /**
     * Code 1 marks a plain notice built from title and content; content must be non-null.
     */
    private void handleNotice(PublicMessage msg) {
        if (msg != null && msg.content != null) {
            EventBus.getDefault().post(new NoticeEvent(1, msg.title, msg.content));
        }

    }

    /**
     * Code 2 marks a live notice carrying the roomLiveNotice model.
     */
    private void handleLiveNotice(PublicMessage msg) {
        if (msg != null && msg.roomLiveNotice != null) {
            EventBus.getDefault().post(new NoticeEvent(2, msg.roomLiveNotice));
        }

    }

    private void handleGiftPackage(PublicMessage msg) {
        if (msg != null && msg.roomGiftPackageModel != null) {
            EventBus.getDefault().post(msg.roomGiftPackageModel);
        }

    }

    private void handleChest(PublicMessage msg) {
        if (msg != null && msg.chestEvent != null) {
            EventBus.getDefault().post(msg.chestEvent);
        }

    }

    private void handleFloatingPacketType1(PublicMessage msg) {
        if (msg != null && msg.roomAdRedPacketPushModel != null) {
            EventBus.getDefault().post(new RedPacketEvent(1, msg.roomAdRedPacketPushModel));
        }

    }

    private void handleFloatingPacketType3(PublicMessage msg) {
        if (msg != null && msg.roomAdRedPacketPushModel != null) {
            EventBus.getDefault().post(new RedPacketEvent(3, msg.roomAdRedPacketPushModel));
        }

    }

    private void handleFloatingPacketType2(PublicMessage msg) {
        if (msg != null && msg.roomAdRedPacketPushModel != null) {
            EventBus.getDefault().post(new RedPacketEvent(2, msg.roomAdRedPacketPushModel));
        }

    }

    /**
     * Parses a server JSON batch into a LiveMessageEntity and processes its messages in list
     * order. Each non-null message goes through dispatch, and each element is then also handed to
     * MessageDispatcher. A null json does nothing.
     */
    public void dispatchLiveMessages(JSONObject json) {
        if (json != null) {
            LiveMessageEntity entity = LiveMessageEntityParser.parser(json);
            for (PublicMessage msg : entity.publicMessages) {
                if (msg != null) {
                    this.dispatch(msg);
                }

                MessageDispatcher.getInstance().dispatch(msg);
            }
        }

    }

    /**
     * Replaces any earlier listener. Passing null leaves canRefresh false, so room delivery stops.
     */
    public void setRefreshListener(PublicMessageManager.MessageRefreshListener messageRefreshListener) {
        this.refreshListenerRef = new WeakReference<>(messageRefreshListener);
    }

    /**
     * True only when a listener was set and has not been collected.
     */
    private boolean canRefresh() {
        return this.refreshListenerRef != null && this.refreshListenerRef.get() != null;
    }

    /**
     * Receives each message that dispatchToRoom lets through, on whichever thread called dispatch.
     */
    public interface MessageRefreshListener {
        void onMessageRefresh(PublicMessage message);
    }
}
