/*
 * Turns incoming push payloads into system notifications, or for some links into direct
 * navigation, through one eagerly created singleton. Each entry point reads query parameters from
 * the model's link or user string via LinkRouter and picks an Intent. It wraps that Intent in a
 * PendingIntent keyed by a time-based id and hands it to NotificationHelper or
 * PushNotificationHelper. Private-message pushes chain two requests, blacklist state then user
 * profile, and only post the notification from the second callback. buildNotifyIntent is public so
 * the tab-based target can be computed on its own; a null result means no notification.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.main.notification.NotificationActivity;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.room.util.LiveStatusNotifier;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackUserState;
import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.audio.NotificationIcon;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.List;

import rx.functions.Action1;

/**
 * 通知，通知栏管理总入口
 */
public class InkeNotificationManager {

    /**
     * Resolved once at class load; used as the notification title whenever the push title is
     * empty.
     */
    private static final String appName = AppContexts.getApplication().getResources().getString(R.string.inke_name);
    private static final InkeNotificationManager instance = new InkeNotificationManager();

    private InkeNotificationManager() {
    }

    public static InkeNotificationManager getInstance() {
        return instance;
    }

    /**
     * Milliseconds since the epoch, cut to 32 bits. The same number is both the notification id
     * and the PendingIntent request code, so two pushes in the same millisecond share an id and
     * the later one replaces the earlier.
     */
    private int generateNotifyId() {
        return (int) System.currentTimeMillis();
    }

    void showLinkNotification(Context mContext, PushModel mPushModel) {
        // Nothing happens without a model and a non-empty link.
        if (mPushModel == null || StringUtils.isEmpty((CharSequence) mPushModel.link)) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(NotificationIcon.getPushIcon()).setTicker(mPushModel.abs)
                .setWhen(System.currentTimeMillis());

        int notifyId = generateNotifyId();
        // Routing uses only the link's "pname" query value; an empty or missing value goes to the
        // final else branch.
        String pName = LinkRouter.getQueryParam(mPushModel.link, "pname");
        if (!StringUtils.isEmpty((CharSequence) pName)) {
            if (pName.equals("audioroom")) {
                // LinkRouter.buildPushIntent may return null, in which case nothing is shown.
                Intent intent = LinkRouter.buildPushIntent(mContext, mPushModel);
                if (intent != null) {
                    intent.putExtra("from", "push");
                    try {
                        // FLAG_UPDATE_CURRENT with a per-push request code keeps the extras of
                        // different pushes from overwriting each other.
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationHelper.showNotification(mContext, mPushModel, notifyId, contentIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (pName.equals("privatemsg")) {
                // The notification here appears only later, after two network replies; see
                // showPrivateMsgNotification.
                showPrivateMsgNotification(mContext, mPushModel, builder, notifyId, mPushModel.link);
            } else if (pName.endsWith("channel")) {
                Intent intent = LinkRouter.buildPushIntent(mContext, mPushModel);
                if (intent != null) {
                    try {
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationHelper.showNotification(mContext, mPushModel, notifyId, contentIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Intent intent = LinkRouter.buildPushIntent(mContext, mPushModel);
                if (intent != null) {
                    intent.putExtra("from", "push");
                    try {
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationHelper.showNotification(mContext, mPushModel, notifyId, contentIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Intent intent = LinkRouter.buildPushIntent(mContext, mPushModel);
            if (intent != null) {
                intent.putExtra("from", "push");
                try {
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationHelper.showNotification(mContext, mPushModel, notifyId, contentIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows nothing unless the "user" parameter parses to a positive id. The blacklist reply
     * decides the shield flag, then showUserNotification fetches the profile and posts. Both steps
     * are asynchronous, so this method returns before anything is shown.
     */
    private static void showPrivateMsgNotification(final Context context,
                                                   final PushModel mPushModel, Notification.Builder builder, final int notifyId,
                                                   String message_link) {
        String msg_type = LinkRouter.getQueryParam(message_link, "msgtype");
        // msgType is carried into the chat intent as peer_type and selects the system-contact path
        // when it is 0.
        final int msgType = LinkRouter.parseMsgType(msg_type);
        String ids = LinkRouter.getQueryParam(message_link, "user");
        final long userId = LinkRouter.parseUserId(ids);
        if (userId > 0) {
            UserBlackListRequestParams param = new UserBlackListRequestParams();
            param.ids = userId;
            HttpRequests.send(param, new BeanResponse<>(RootBlackStateModel.class), null, (byte) 0)
                    .subscribe(new Action1<BeanResponse<RootBlackStateModel>>() {

                        // The default false holds for any stat other than the four checked below.
                        boolean is_Shield = false;

                        @Override
                        public void call(BeanResponse<RootBlackStateModel> userInfo) {
                            // A failed reply goes to onNoBlackError, which does nothing, so no
                            // notification is posted.
                            if (userInfo.success) {
                                onBlack(userInfo);
                            } else {
                                onNoBlackError();
                            }
                        }

                        protected void onBlack(BeanResponse<RootBlackStateModel> userInfo) {
                            final RootBlackStateModel blackStateModels = userInfo.getData();
                            // Only the first entry is read; an empty list posts nothing.
                            if (!CollectionUtils.isEmpty(blackStateModels.getUser())) {
                                List<BlackUserState> blackUsers = blackStateModels.getUser();
                                // Example: a stat of "defriend" or "mutual" sets is_Shield true;
                                // "blacklist", "normal" or any other value leaves it false. The
                                // notification is shown for every stat.
                                if (blackUsers.get(0).stat.equals("blacklist")) {//你把对方拉黑
                                    is_Shield = false;
                                } else if (blackUsers.get(0).stat.equals("defriend")) {//你删除了对方
                                    is_Shield = true;
                                } else if (blackUsers.get(0).stat.equals("normal")) {//单向关注
                                    is_Shield = false;
                                } else if (blackUsers.get(0).stat.equals("mutual")) {//双向关注
                                    is_Shield = true;
                                }
                                showUserNotification(context, mPushModel, notifyId, userId, is_Shield, msgType);
                            }
                        }

                        protected void onNoBlackError() {
                        }
                    });
        }
    }

    /**
     * Fetches the user's profile. On a successful reply with a non-null user, it posts a
     * notification that opens PushTransActivity with the chat room as target and the peer type,
     * peer, shield flag and push model as extras.
     */
    private static void showUserNotification(final Context context, final PushModel mPushModel,
                                             final int notifyId, final long userId, final boolean isShield, final int msgType) {
        UserInfoRequestParams params = new UserInfoRequestParams();
        params.id = userId;
        Action1<BeanResponse<UserResultModel>> user_info_action = new Action1<BeanResponse<UserResultModel>>() {
            @Override
            public void call(BeanResponse<UserResultModel> userInfo) {
                if (userInfo.success) {
                    onSuccess(userInfo);
                }
            }

            protected void onSuccess(BeanResponse<UserResultModel> userInfo) {
                final UserResultModel data = userInfo.getData();
                if (data.user != null) {
                    UserModel system_contact = null;
                    // For msgType 0, when the stored system contact has contact type 100, the peer
                    // is parsed from that contact's stored user JSON, or is the fetched user if
                    // that JSON is null. In every other case the fetched user is used.
                    if (msgType == 0) {
                        if (IMChatStatisticsManager.getInstance().getSystemContact() != null) {
                            IChatContact system_contact_user = IMChatStatisticsManager.getInstance().getSystemContact();
                            if (system_contact_user != null) {
                                if (system_contact_user.getContact_type() == 100) {
                                    if (system_contact_user.getContact_user() == null) {
                                        system_contact = data.user;
                                    } else {
                                        system_contact = JsonUtils.fromJson(system_contact_user.getContact_user(), UserModel.class);
                                    }
                                }
                            }
                        }
                    }
                    Intent intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", IMChatRoomActivity.class.getCanonicalName());
                    intent.putExtra("peer_type", msgType);
                    // Falls back to the fetched user whenever no system contact was chosen.
                    intent.putExtra("user_info", (Parcelable) (system_contact == null ? data.user : system_contact));
                    intent.putExtra("is_shield", isShield);
                    intent.putExtra("follow_from", "mess_list");
                    intent.putExtra("PUSH_MODEL", mPushModel);
                    try {
                        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationHelper.showNotification(context, mPushModel, notifyId, contentIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The callback acts only on a successful reply; a failed reply posts nothing.
        HttpRequests.send(params, new BeanResponse(UserResultModel.class), null, (byte) 0)
                .subscribe(user_info_action);
    }

    /**
     * Does nothing when "audioliveid" is empty. Otherwise LiveStatusNotifier reports a live id,
     * and the user is taken straight to that room with the "push" source, without any
     * notification.
     */
    private void openAudioLive(final Context _context, final PushModel mPushModel) {
        String audioLiveId = LinkRouter.getQueryParam(mPushModel.link, "audioliveid");
        String audioUser = LinkRouter.getQueryParam(mPushModel.link, "audiouser");
        // A missing or non-numeric "audiouser" gives -1, as in LinkRouter.
        int userId = LinkRouter.parseUserId(audioUser);
        if (!TextUtils.isEmpty(audioLiveId)) {
            LiveStatusNotifier.notifyLiveStatus(new LiveStatusNotifier.LiveStatusListener() {
                @Override
                public void onStatusChanged(String liveId) {
                    DMGT.gotoRoom4(_context, liveId, FromRegistry.INSTANCE.getByValue("push"));
                }
            }, audioLiveId, userId);
        }
    }

    /**
     * 显示普通通知
     *
     * @param mContext
     * @param mPushModel
     */
    void showNotification(Context mContext, PushModel mPushModel) {
        // A null intent from buildNotifyIntent, for example tab 2 with the greet reminder switch
        // off, means no notification.
        Intent contentIntent = buildNotifyIntent(mContext, mPushModel);
        if (contentIntent != null) {
            int notifyId = generateNotifyId();
            try {
                PendingIntent contentPendingIntent = PendingIntent.getActivity(mContext, notifyId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Auto-cancel removes the entry once it is tapped; the title falls back to appName
                // when the push has none.
                Notification notification = new Notification.Builder(mContext)
                        .setSmallIcon(NotificationIcon.getPushIcon()).setTicker(mPushModel.abs)
                        .setAutoCancel(true).setWhen(System.currentTimeMillis())
                        .setContentTitle((TextUtils.isEmpty(mPushModel.title)) ? appName : mPushModel.title)
                        .setContentText(mPushModel.abs).setContentIntent(contentPendingIntent).getNotification();

                PushNotificationHelper.showNotification(notifyId, notification, mPushModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the target from the link's "tab" parameter. "2" goes to the greet page, unless the
     * stored IMCHAT_GREET_REMIND_SWITCH is false (unset counts as true), in which case null is
     * returned. "10" goes to NotificationActivity without the push model. Anything else, including
     * no tab, goes to the contacts list with pv_sub "0".
     */
    public static Intent buildNotifyIntent(Context context, PushModel model) {

        String message_tab = LinkRouter.getQueryParam(model.link, "tab");
        Intent contentIntent;
        if ("2".equals(message_tab) && !LocalStorage.getInstance().getBoolean2("IMCHAT_GREET_REMIND_SWITCH", true)) {
            //返回null，关闭通知
            contentIntent = null;
        } else if ("2".equals(message_tab)) {
            //通知到招呼页
            contentIntent = new Intent(context, PushTransActivity.class);
            contentIntent.putExtra("PUSH_TO_WHERE", IMGreetActivity.class.getCanonicalName());
            contentIntent.putExtra("pv_enter", "push");
            contentIntent.putExtra("PUSH_MODEL", model);
        } else if ("10".equals(message_tab)) {
            //通知到活动消息
            contentIntent = new Intent(context, PushTransActivity.class);
            contentIntent.putExtra("PUSH_TO_WHERE", NotificationActivity.class.getCanonicalName());
        } else {
            //默认通知到消息页
            contentIntent = new Intent(context, PushTransActivity.class);
            contentIntent.putExtra("PUSH_TO_WHERE", IMChatContactsActivity.class.getCanonicalName());
            contentIntent.putExtra("pv_enter", "push");
            contentIntent.putExtra("pv_sub", "0");
            contentIntent.putExtra("PUSH_MODEL", model);
        }

        return contentIntent;
    }

    // 负责全局user协议通知弹出
    void showUserPush(Context context, PushModel mPushModel) {
        // Routes by the model's user string, not its link: "pname" and "live" come from user,
        // while message_link and feed_id come from link. A null model or an empty user does
        // nothing.
        if (mPushModel == null || StringUtils.isEmpty((CharSequence) mPushModel.user)) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(NotificationIcon.getPushIcon()).setTicker(mPushModel.abs)
                .setWhen(System.currentTimeMillis());

        int notifyId = generateNotifyId();
        String pName = LinkRouter.getQueryParam(mPushModel.user, "pname");
        String liveId = LinkRouter.getQueryParam(mPushModel.user, "live");
        String message_link = LinkRouter.getQueryParam(mPushModel.link, "user");
        String feed_id = LinkRouter.getQueryParam(mPushModel.link, "feed_id");
        long uid = LinkRouter.parseUserId(message_link);

        // 域名范围私信弹出
        if (!StringUtils.isEmpty((CharSequence) pName)) {
            // For pname "room", no notification is shown.
            if (pName.equals("room")) {// 直播间限制
                LocalStorage.getInstance().getBoolean2("no_alert_time", true);
            } else if (pName.equals("audioroom")) {// 音乐直播限制
                // When "no_alert_time" is true or unset, an audio room push opens the room
                // directly via openAudioLive; when it is false, nothing happens.
                boolean isPlaying = LocalStorage.getInstance().getBoolean2("no_alert_time", true);

                if (isPlaying) {
                    openAudioLive(context, mPushModel);
                }
            } else if (pName.equals("privatemsg")) {
                // Here the user string, not the link, supplies msgtype and user.
                showPrivateMsgNotification(context, mPushModel, builder, notifyId, mPushModel.user);
            } else {
                Intent intent = LinkRouter.buildPushIntent(context, mPushModel);

                if (intent != null) {
                    intent.putExtra("from", "push");
                    PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {

                        // Uses the shared builder, so the icon, ticker and time set above carry
                        // over.
                        Notification n = builder.setContentIntent(contentIntent).setContentTitle((TextUtils.isEmpty(mPushModel.title)) ? appName : mPushModel.title)
                                .setContentText(mPushModel.abs).getNotification();

                        PushNotificationHelper.showNotification(notifyId, n, mPushModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            //live为开播的limit_name
            if (!StringUtils.isEmpty((CharSequence) liveId)) {  // 直播获取live字段不显示
                LocalStorage.getInstance().getBoolean2("no_alert_time", true);
            } else {
                Intent intent = LinkRouter.buildPushIntent(context, mPushModel);

                if (intent != null) {
                    intent.putExtra("from", "push");
                    PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {

                        Notification n = builder.setContentIntent(contentIntent).setContentTitle((TextUtils.isEmpty(mPushModel.title)) ? appName : mPushModel.title)
                                .setContentText(mPushModel.abs).getNotification();

                        PushNotificationHelper.showNotification(notifyId, n, mPushModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    // 专门的请求类
    @URLBuilder.RequestConfig(name = "USER_INFO", builder = InkeDefaultURLBuilder.class)
    private static class UserInfoRequestParams extends ParamEntity {
        /**
         * Request bound to the USER_INFO config and built by InkeDefaultURLBuilder. id is set in
         * showUserNotification, and with_album starts true.
         */
        long id;
        boolean with_album = true;
    }

    @URLBuilder.RequestConfig(name = "USER_BLACKSTAT", builder = InkeDefaultURLBuilder.class)
    private static class UserBlackListRequestParams extends ParamEntity {
        /**
         * Request bound to USER_BLACKSTAT; showPrivateMsgNotification puts a single user id in
         * ids.
         */
        long ids;
    }
}
