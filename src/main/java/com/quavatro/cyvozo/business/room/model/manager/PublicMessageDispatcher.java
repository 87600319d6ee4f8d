/*
 * Routes each incoming room message by its type code to one of three places: the room screen's
 * listener, EventBus subscribers, or stores such as OnlineUserNumStore and LiveGoldCountStore.
 * dispatchJson parses a JSON packet into PublicMessage objects and feeds each one to
 * dispatchMessage, whose switch picks the path and drops unknown types. The room screen registers
 * a MessageRefreshListener, held only through a WeakReference. When no listener is reachable, gift
 * and emoji messages go to EventBus instead, unless FloatingViewManager reports itself visible.
 * Every non-null message passed to dispatchToRoom is also added to ClubManagerInstance, and
 * sendMessage shows the user's own chat locally before handing it to RoomMessageSender.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.message.LiveGiftMessage;
import com.cyvozo.gift.message.MsgHeader;
import com.cyvozo.gift.util.GiftMessage;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.LiveMessageEntity;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.entity.ServerGiftModel;
import com.quavatro.cyvozo.business.room.goldcount.LiveGoldCountStore;
import com.quavatro.cyvozo.business.room.onlineusernum.OnlineUserNumStore;
import com.quavatro.cyvozo.business.room.parser.LiveMessageEntityParser;
import com.quavatro.cyvozo.business.room.ui.state.UserListState;
import com.quavatro.cyvozo.business.user.account.ui.view.LogOutState;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.store.EnumValuePair;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.event.EmojiMsgEvent;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.chatter.BlockUserEvent;
import com.quavatro.cyvozo.mechanism.event.CountDownEvent;
import com.quavatro.cyvozo.mechanism.event.ChannelShowTimeEvent;
import com.quavatro.cyvozo.mechanism.event.ChannelStartEvent;
import com.quavatro.cyvozo.mechanism.event.H5UrlEvent;
import com.quavatro.cyvozo.mechanism.event.NoticeEvent;
import com.quavatro.cyvozo.mechanism.event.RoomNotifyEvent;
import com.quavatro.cyvozo.mechanism.event.RoomBgChangeEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.render.EmojiEntity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class PublicMessageDispatcher {
    /**
     * Public switch checked by onGiftReceived; while false, gift messages still reach the chat
     * through dispatchToRoom, but no gift message is built or delivered.
     */
    public boolean canReceiveGift = true;
    /**
     * Chooses how emoji messages (types 66 and 67) are handled: when true they are delivered as
     * emoji, when false only their text content is kept in ClubManagerInstance; setEmojiViewShown
     * changes it.
     */
    private boolean emojiViewShown = true;
    private static PublicMessageDispatcher sInstance;
    /**
     * Held weakly, so a screen that is gone is not kept in memory; once collected,
     * hasRefreshListener returns false and the fallbacks apply.
     */
    private WeakReference<MessageRefreshListener> refreshListenerRef;

    private PublicMessageDispatcher() {
    }

    /**
     * Lazily creates the single dispatcher; synchronized so two threads calling it at once cannot
     * create two instances.
     */
    public synchronized static PublicMessageDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new PublicMessageDispatcher();
        }
        return sInstance;
    }

    /**
     * 将消息实体发往播放器界面去刷新展示
     */
    public void dispatchToRoom(PublicMessage msg) {
        // Without a live listener the message is not shown, but it is still stored in
        // ClubManagerInstance below; a null msg is passed to the listener yet is not stored.
        if (hasRefreshListener()) {
            if (msg != null && msg.type == 8) {
                IKLog.info("PublicMessageManager_GiftMessage_dispatchMsgToRoom", "可以刷新");
            }
            refreshListenerRef.get().onMessageReceived(msg);
        } else {
            if (msg != null && msg.type == 8) {
                IKLog.info("PublicMessageManager_GiftMessage_dispatchMsgToRoom", "不可以刷新");
            }
        }
        // The backup happens whether or not a listener received the message, so the stored list
        // keeps growing while the room screen is absent.
        if (msg != null) {
            IKLog.info("PublicMessageManagerMessage_dispatchMsgToRoom", "备份到ClubManagerInstance");
            ClubManagerInstance.getInstance().addMessage(msg);
        }
    }

    /**
     * 发送聊天消息
     */
    public void sendMessage(Context ctxt, PublicMessage msg) {
        // With no current user, the session is treated as lost: the user is logged out, leaves the
        // room, a LogOutState event is posted and login is started with the "SESSION_EXPIRE"
        // reason; nothing is sent.
        UserModel selfModel = UserManager.getInstance().getCurrentUser();
        if (selfModel == null) {
            UserManager.getInstance().logout();
            RoomMessageSender.leaveRoom();
            EventBus.getDefault().post(new LogOutState(true));
            ServiceCenter.resolve(LoginService.class).startLogin(ctxt, "SESSION_EXPIRE");
            IKLog.info("PublicMessageManager.send() userModel==null, return");
            return;
        }

        // The sender and the follow flag are filled in here, so callers only need to set the
        // content, the recipient and the privilege info.
        msg.fromUser = selfModel;
        msg.fs = RoomManager.ins().hasFollowedHost;

        // The message is shown locally before it goes to the server, so the sender sees their own
        // chat without waiting for it to come back.
        dispatchToRoom(msg);

        RoomMessageSender.sendChat(msg.content, msg.toUserId, msg.privilege_info);
    }

    public void dispatchMessage(PublicMessage publicMessage) {
        // Each case either shows the message in the room, turns it into an event or store action,
        // or both; a type without a case is ignored.
        switch (publicMessage.type) {
            case 1:
                dispatchToRoom(publicMessage);
                break;
            case 3:
                dispatchToRoom(publicMessage);
                break;
            // 直播间在线人数消息
            case 4:
                OnlineUserNumStore.getStore()
                        .dispatch(new EnumValuePair(OnlineUserNumStore.OnlineUserNumAction.Update,
                                new UserListState(publicMessage.num, publicMessage.onlineUsers)));
                break;
            // 礼物消息
            case 8:
                IKLog.info("PublicMessageManager_GiftMessage", "接收到礼物消息 json= " + SafeJsonUtils.toJson(publicMessage));
                // An empty gift list means msg.gift, as set by the parser, is the only gift; a
                // "gpub" sub-type is only shown in the chat and never plays as a gift.
                if (CollectionUtils.isEmpty(publicMessage.gifts)) {
                    if (publicMessage.sub_tp != null && !publicMessage.sub_tp.isEmpty() && publicMessage.sub_tp.equals("gpub")) {
                        dispatchToRoom(publicMessage);
                    } else {
                        // show_chat equal to 1 decides whether the gift also appears as a chat
                        // line; the gift itself is delivered either way.
                        if (publicMessage.show_chat == 1) {
                            dispatchToRoom(publicMessage);
                        }
                        onGiftReceived(publicMessage);
                    }
                }
                else {
                    // 逐个分发礼物，只有第一个进入公屏
                    List<ServerGiftModel> giftModels = publicMessage.gifts;
                    // Example: three gifts with show_chat 1 give one dispatchToRoom call, on the
                    // first pass, and three onGiftReceived calls, each built from the gift stored
                    // on that pass.
                    for (int i = 0; i < giftModels.size(); i++) {
                        ServerGiftModel model = giftModels.get(i);
                        // The same PublicMessage object is changed in place on each pass, so after
                        // the loop its gift field holds the last model in the list.
                        publicMessage.gift = model;
                        if (i == 0 && publicMessage.show_chat == 1) {
                            dispatchToRoom(publicMessage);
                        }
                        onGiftReceived(publicMessage);
                    }
                }
                break;
            case 10:
                postMessageIfNotEmpty(publicMessage);
                break;
            case 12:
                EventBus.getDefault().post(publicMessage);
                EventBus.getDefault().post(new BlockUserEvent(publicMessage));
                EventBus.getDefault().post(new MsgHeader(publicMessage.type, publicMessage.uid));
                break;
            case 13:
                onEnterRoom(publicMessage);
                break;
            case 14:
                onGoldCountUpdate(publicMessage);
                break;
            case 15:
                if (!UserManager.getInstance().isFollowHintDisabled()) {
                    dispatchToRoom(publicMessage);
                    onFollowHint(publicMessage);
                }
                break;
            case 16:
                dispatchToRoom(publicMessage);
                break;
            case 17:
                onTitleNotice(publicMessage);
                break;
            case 19:
                dispatchToRoom(publicMessage);
                break;
            case 24://用户等级更新
                EventBus.getDefault().post(publicMessage.roomUserLevelUpdate);
                break;
            case 25:
                dispatchToRoom(publicMessage);
                break;
            case 32:
                dispatchToRoom(publicMessage);
                break;
            case 33:
                dispatchToRoom(publicMessage);
                break;
            case 34:
                onLiveNotice(publicMessage);
                break;
            case 40:
                EventBus.getDefault().post(new RoomNotifyEvent());
                break;
            // 倒计时消息，content 为 JSON
            case 41:
                // Any exception, including content that is null or not valid JSON, drops the
                // message without posting an event.
                try {
                    JSONObject object = new JSONObject(publicMessage.content);
                    int countDown = object.optInt("countdown");
                    String tip = object.optString("tip");
                    // optInt returns 0 for a missing key. Example: used_for 1 and content
                    // {"countdown":10,"tip":"go"} post CountDownEvent(channelId, 10, "go", true),
                    // while used_for -1 builds the range and stay form instead.
                    if (publicMessage.used_for == -1) {
                        int range = object.optInt("range");
                        int stay = object.optInt("stay");
                        EventBus.getDefault().post(new CountDownEvent(countDown, range, tip, stay));
                    } else {
                        EventBus.getDefault().post(new CountDownEvent(publicMessage.channelId, countDown, tip, publicMessage.used_for == 1));
                    }
                } catch (Exception e) {
                    // content 解析失败时忽略该消息
                }
                break;
            case 44:
                try {
                    JSONObject object = new JSONObject(publicMessage.content);
                    long startTime = object.optLong("start_at");
                    String startTip = object.optString("tip");
                    String name = object.optString("channel_name");
                    EventBus.getDefault().post(new ChannelStartEvent(publicMessage.channelId, startTime, startTip, name));
                } catch (Exception e) {
                    // content 解析失败时忽略该消息
                }
                break;
            case 45:
                try {
                    long showTime = new JSONObject(publicMessage.content).optLong("show_time");
                    EventBus.getDefault().post(new ChannelShowTimeEvent(publicMessage.channelId, showTime));
                } catch (Exception e) {
                    // content 解析失败时忽略该消息
                }
                break;
            case 46://通知礼物播放状态
                EventBus.getDefault().post(publicMessage.mGiftPlayLagModel);
                break;
            case 50:
                EventBus.getDefault().post(publicMessage.guardStarEntity);
                break;
            case 51:
                EventBus.getDefault().post(publicMessage.updatePrivilegeInfo);
                break;
            case 53:
            case 54://礼物墙榜单
                EventBus.getDefault().post(publicMessage.roomGiftWallUpdate);
                break;
            case 55://礼物墙刷新
                EventBus.getDefault().post(publicMessage.roomGiftWallDataRefresh);
                break;
            case 56://礼物墙banner
                EventBus.getDefault().post(publicMessage.roomGiftWallH5Banner);
                break;
            case 58:
                dispatchToRoom(publicMessage);
                break;
            case 59:
                EventBus.getDefault().post(publicMessage.billBoardEntity);
                break;
            case 61:
                EventBus.getDefault().post(publicMessage.roomHintTipModel);
                break;
            case 63:
                EventBus.getDefault().post(new H5UrlEvent(publicMessage.live_pay_h5_url));
                break;
            case 64:
                //用户等级更新
                EventBus.getDefault().post(publicMessage.roomUserLevelUpdate);
                break;
            // With no break here, type 67 is first shown in the chat and then falls through to the
            // emoji handling of type 66.
            case 67:
                dispatchToRoom(publicMessage);
                // 继续执行表情处理
            case 66:
                // A message without an emoji entity does nothing further; for type 67 it has still
                // been shown by the step above.
                if (publicMessage.emojiEntity != null) {
                    // When emoji are shown, a live listener plays them; otherwise EmojiMsgEvent is
                    // posted unless the floating view is visible, and in that case the emoji is
                    // dropped.
                    if (emojiViewShown) {
                        if (hasRefreshListener()) {
                            refreshListenerRef.get().onEmojiReceived(publicMessage.emojiEntity);
                        } else if (!FloatingViewManager.getInstance().isVisible()) {
                            EventBus.getDefault().post(new EmojiMsgEvent(publicMessage.emojiEntity));
                        }
                    } else if (!TextUtils.isEmpty(publicMessage.content)) {
                        ClubManagerInstance.getInstance().addMessage(publicMessage);
                    }
                }
                break;
            case 68:
                dispatchToRoom(publicMessage);
                break;
            case 69:
                dispatchToRoom(publicMessage);
                break;
            case 70:
                // Only the current user's own copy of this type is shown; copies for other users
                // are ignored.
                if (publicMessage.uid == UserManager.getInstance().getUid()) {
                    dispatchToRoom(publicMessage);
                }
                break;
            case 71:
                // The background is stored in ClubManagerInstance before the change event is
                // posted.
                ClubManagerInstance.getInstance().setBackground(publicMessage.roomBgInfo);
                EventBus.getDefault().post(new RoomBgChangeEvent(publicMessage.roomBgInfo));
                break;
            case 72:
                dispatchToRoom(publicMessage);
                break;
            default:
                break;
        }
    }

    /**
     * 内容不为空时通过 EventBus 发出消息
     */
    private void postMessageIfNotEmpty(PublicMessage message) {

        // Both a null message and empty content are skipped, so subscribers never receive a type
        // 10 message without text.
        if (message != null && !TextUtils.isEmpty(message.content)) {
            EventBus.getDefault().post(message);
        }
    }

    private void onGiftReceived(PublicMessage msg) {
        if (msg == null) {
            IKLog.info("PublicMessageManager_GiftMessage_onGiftReceived", "PublicMessage = null");
            return;
        }
        if (msg.type == 8) {
            IKLog.info("PublicMessageManager_GiftMessage_onGiftReceived", "canReceiveGift = " + canReceiveGift);
        }
        // The log above runs before this check, so gifts that are turned away still leave a log
        // entry.
        if (!canReceiveGift) {
            return;
        }

        // buildGiftMessage returns null when msg.gift is null, so a message that carries no gift
        // model stops here.
        GiftMessage giftMessage = RoomTimerManager.getInstance().buildGiftMessage(msg);

        if (giftMessage == null) return;

        // The live listener gets the gift together with the room id; with no listener,
        // LiveGiftMessage goes to EventBus unless the floating view is visible, and otherwise the
        // gift is dropped.
        if (hasRefreshListener()) {
            refreshListenerRef.get().onGiftMessageReceived(msg.liveId, giftMessage);
        } else if (!FloatingViewManager.getInstance().isVisible()) {
            // 没有界面监听时通过 EventBus 发出礼物消息
            EventBus.getDefault().post(new LiveGiftMessage(msg.liveId, giftMessage));
        }
    }

    private void onEnterRoom(PublicMessage publicMessage) {
        if (publicMessage == null) {
            return;
        }

        UserModel enterUserModel = publicMessage.fromUser;
        if (enterUserModel == null) {
            return;
        }

        if (StringUtils.isBlank(enterUserModel.nick)) {
            return;
        }

        if (FloatingViewManager.getInstance().isVisible()) {
            return;
        }

        // Posted sticky, so EventBus keeps this event and hands it to subscribers that register
        // later. Messages without a sender, with a blank nickname, or that arrive while the
        // floating view is visible never reach this line.
        EventBus.getDefault().postSticky(new EnterEvent(publicMessage.liveId,
                publicMessage.type,
                enterUserModel,
                publicMessage.eid,
                publicMessage.content,
                publicMessage.commonResId,
                publicMessage.svgaCommonResId,
                publicMessage
                        .isSvgaResource));
    }


    private void onFollowHint(PublicMessage publicMessage) {
        if (publicMessage == null) {
            return;
        }

        if (publicMessage.followHintModel == null) {
            return;
        }

        FollowHintModel followHintModel = publicMessage.followHintModel;
        EventBus.getDefault().post(followHintModel);
    }

    private void onGoldCountUpdate(PublicMessage publicMessage) {
        if (publicMessage == null) {
            return;
        }

        // The shared RoomManager field is written before the store dispatch, so both hold the same
        // count from the same message.
        RoomManager.ins().goldCount = publicMessage.iu;
        LiveGoldCountStore.getGoldCountStore().dispatch(new EnumValuePair(LiveGoldCountStore.LiveGoldCountAction.Update, publicMessage.iu));
    }

    private void onTitleNotice(PublicMessage message) {
        if (message == null || message.content == null) {
            return;
        }
        // Messages with null content are skipped above, while a null title is passed on as it is.
        NoticeEvent event = new NoticeEvent(1, message.title, message.content);
        EventBus.getDefault().post(event);
    }

    private void onLiveNotice(PublicMessage publicMessage) {
        if (publicMessage == null) {
            return;
        }

        if (publicMessage.roomLiveNotice == null) {
            return;
        }

        //noinspection UnnecessaryLocalVariable
        NoticeEvent event = new NoticeEvent(2, publicMessage.roomLiveNotice);
        EventBus.getDefault().post(event);
    }

    public void dispatchJson(JSONObject jobject) {
        if (jobject == null) {
            return;
        }
        //解析交给LiveMessageEntityParser
        LiveMessageEntity messageEntity = LiveMessageEntityParser.parser(jobject);
        //逐个分发消息
        for (final PublicMessage message : messageEntity.publicMessages) {
            if (message == null) {
                continue;
            }

            dispatchMessage(message);
        }
    }

    //region refresh listener

    public interface MessageRefreshListener {
        void onMessageReceived(PublicMessage message);

        void onGiftMessageReceived(String liveId, GiftMessage message);

        void onEmojiReceived(EmojiEntity entity);
    }

    public void setRefreshListener(MessageRefreshListener listener) {
        // Each call replaces the previous listener; only one listener is kept at a time.
        refreshListenerRef = new WeakReference<>(listener);
    }

    /**
     * True only when a listener was set and has not yet been garbage collected.
     */
    private boolean hasRefreshListener() {
        return refreshListenerRef != null && refreshListenerRef.get() != null;
    }

    public void setEmojiViewShown(boolean hasShowEmojiView) {
        this.emojiViewShown  = hasShowEmojiView;
    }
    //endregion
}
