/*
 * Wraps the HTTP calls for user notifications, the chat receive switch and relationship lists.
 * Each call fills a private ParamEntity subclass whose RequestConfig annotation names the request
 * and selects InkeDefaultURLBuilder. It then passes that object to HttpRequests.send with a
 * response wrapper typed to the expected model. The static methods return the resulting Observable
 * for the caller to subscribe to. The two instance methods subscribe themselves: chatSwitchState
 * reports through IChatSwitchListener, and chatSwitch caches the new receive state in LocalStorage
 * under CHAT_SWITCH_STAT.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyRecentResultModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyStatModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Action1;

/**
 * 屏蔽消息接口
 */

public class UserNotifyModelImpl implements IUserNotifyModel {
    private static final String TAG = UserNotifyModelImpl.class.getSimpleName();

    /**
     * 消息列表拉取接口
     */
    @URLBuilder.RequestConfig(name = "USER_NOTIFY_RECENT", builder = InkeDefaultURLBuilder.class)
    private static class NotifyRecentRequestParams extends ParamEntity {
        int start;
        int count;
    }

    /**
     * start and count are copied into the request unchecked, so negative or zero values reach the
     * request as given.
     */
    public static Observable<BeanResponse<NotifyRecentResultModel>> notifyRecent(int start, int count) {
        NotifyRecentRequestParams params = new NotifyRecentRequestParams();
        params.start = start;
        params.count = count;
        return HttpRequests.send(params, new BeanResponse(NotifyRecentResultModel.class), null, (byte) 0);
    }

    /**
     * 开关状态查询
     */
    @URLBuilder.RequestConfig(name = "USER_NOTIFY_STAT", builder = InkeDefaultURLBuilder.class)
    private static class NotifyStateRequest extends ParamEntity {

    }

    /**
     * NotifyStateRequest has no fields, so this request is defined only by its RequestConfig name.
     */
    public static Observable<BeanResponse<NotifyStatModel>> notifyStat() {
        NotifyStateRequest request = new NotifyStateRequest();
        return HttpRequests.send(request, new BeanResponse(NotifyStatModel.class), null, (byte) 0);
    }

    /**
     * 设置开关 (action=off关闭，action=on开启)
     */
    @URLBuilder.RequestConfig(name = "USER_NOTIFY_SWITCH", builder = InkeDefaultURLBuilder.class)
    private static class NotifySwitchRequest extends ParamEntity {
        /**
         * The class comment gives "on" or "off" as the values, but notifySwitch passes any string
         * through, including null.
         */
        String action;
    }

    public static Observable<BeanResponse<BaseModel>> notifySwitch(String notifyStatus) {
        NotifySwitchRequest request = new NotifySwitchRequest();
        request.action = notifyStatus;
        return HttpRequests.send(request, new BeanResponse(BaseModel.class), null, (byte) 0);
    }

    /**
     * Reports that the user's notifications are on (MainLaunchHelper.requestPushOpen).
     */
    @URLBuilder.RequestConfig(name = "USER_PUSH_OPEN", builder = InkeDefaultURLBuilder.class)
    private static class PushOpenRequest extends ParamEntity {
        String uid;
    }

    /**
     * This is the only call here that wraps its result in ObjectResponse rather than BeanResponse.
     */
    public static Observable<ObjectResponse<BaseModel>> pushOpen(String uid) {
        PushOpenRequest request = new PushOpenRequest();
        request.uid = uid;
        return HttpRequests.send(request, new ObjectResponse<BaseModel>(BaseModel.class), null, (byte) 0);
    }

    /**
     * 拉黑接口
     */
    @URLBuilder.RequestConfig(name = "USER_NOTIFY_BLOCK", builder = InkeDefaultURLBuilder.class)
    private static class NotifyRequestParams extends ParamEntity {
        /**
         * Identifier of the user whose notices are blocked; it is sent as given, with no empty
         * check.
         */
        String id;
    }

    public static Observable<BeanResponse<BaseModel>> notifyBlock(String id) {
        NotifyRequestParams params = new NotifyRequestParams();
        params.id = id;
        return HttpRequests.send(params, new BeanResponse(BaseModel.class), null, (byte) 0);
    }

    /**
     * Turns the live notice of one user back on (the opposite of notifyBlock).
     */
    @URLBuilder.RequestConfig(name = "USER_NOTIFY_UNBLOCK", builder = InkeDefaultURLBuilder.class)
    private static class NotifyUnblockRequestParams extends ParamEntity {
        String id;
    }

    /**
     * Mirrors notifyBlock: same single id field, but it goes out under the USER_NOTIFY_UNBLOCK
     * request name.
     */
    public static Observable<BeanResponse<BaseModel>> notifyUnBlock(String id) {
        NotifyUnblockRequestParams params = new NotifyUnblockRequestParams();
        params.id = id;
        return HttpRequests.send(params, new BeanResponse(BaseModel.class), null, (byte) 0);
    }

    /**
     * 设置消息接收开关 (action=off关闭，action=on开启)
     */

    @URLBuilder.RequestConfig(name = "RECIVE_SWITCH", builder = InkeDefaultURLBuilder.class)
    private static class ReceiverSwitchRequest extends ParamEntity {
        /**
         * Set by chatSwitch; the same action string is later compared with "on" to decide which
         * state to cache locally.
         */
        String action;
    }


    /**
     * 查询消息接收开关
     */

    @URLBuilder.RequestConfig(name = "RECIVE_STAT", builder = InkeDefaultURLBuilder.class)
    private static class ReceiveStatRequest extends ParamEntity {

    }

    /**
     * chatSwitchState reports the receive switch state through this, either the server's stat
     * value or the fallback 1.
     */
    public interface IChatSwitchListener {
        void getStateSetSwitch(int stat);
    }


    @Override
    public void chatSwitchState(final IChatSwitchListener mChatSwitchListener) {
        ReceiveStatRequest request = new ReceiveStatRequest();
        HttpRequests.send(request, new BeanResponse(NotifyStatModel.class), null, (byte) 0).subscribe(new Action1<BeanResponse<NotifyStatModel>>() {
            @Override
            public void call(BeanResponse<NotifyStatModel> response) {
                // The fallback is 1 both for a failed response and for a successful one with no
                // data. Example: success with stat 0 reports 0, success with null data reports 1,
                // failure reports 1.
                if (response.success) {
                    NotifyStatModel model = response.getData();
                    if (model == null) {
                        mChatSwitchListener.getStateSetSwitch(1);
                    } else {
                        mChatSwitchListener.getStateSetSwitch(model.stat);
                    }
                } else {
                    mChatSwitchListener.getStateSetSwitch(1);
                }
            }
        });
    }

    @Override
    public void chatSwitch(final String action, final IChatSwitchListener mChatSwitchListener) {
        // The action string is captured by the callback so the cached value can be chosen after
        // the response arrives.
        ReceiverSwitchRequest request = new ReceiverSwitchRequest();
        request.action = action;
        HttpRequests.send(request, new BeanResponse(BaseModel.class), null, (byte) 0).subscribe(new Action1<BeanResponse<BaseModel>>() {
            @Override
            public void call(BeanResponse<BaseModel> response) {
                if (response.success) {
                    BaseModel model = response.getData();
                    // The state is cached only when the response succeeded and its body has
                    // dm_error 0; otherwise LocalStorage keeps its previous value.
                    if (model != null && model.dm_error == 0) {
                        // Only the exact string "on" stores 1. Any other action, including null,
                        // stores 0, because "on".equals(null) is false.
                        if ("on".equals(action)) {
                            LocalStorage.getInstance().putInt("CHAT_SWITCH_STAT", 1);
                            LocalStorage.getInstance().commit();
                        } else {
                            LocalStorage.getInstance().putInt("CHAT_SWITCH_STAT", 0);
                            LocalStorage.getInstance().commit();
                        }

                    }
                }
            }
        });
    }


    /**
     * Uses the same paging and id fields as the relationship requests, plus the fixed scene
     * "messageList" that ReqUserLiveFollowParam carries.
     */
    public static Observable<BeanResponse<UserRelationshipEntity>> getLiveFollowList(final int start, final int count, final int id) {
        ReqUserLiveFollowParam req = new ReqUserLiveFollowParam();
        req.count = count;
        req.start = start;
        req.id = id;

        return HttpRequests.send(req,
                new BeanResponse(UserRelationshipEntity.class), null, (byte) 0);
    }

    /**
     * The request class is chosen from type: "friend_type" uses USER_RELATION_MUTUAL,
     * "follow_type" uses USER_RELATION_FOLLOWINGS, and "fans_type" uses USER_FANS. All branches
     * share one BeanResponse typed to UserRelationshipEntity.
     */
    public static Observable<BeanResponse<UserRelationshipEntity>> getRelationshipList(final int uid, final String type, final int start, final int count, final int id) {
        BeanResponse<UserRelationshipEntity> rspInkeDefault = new BeanResponse(UserRelationshipEntity.class);

        if ("friend_type".equals(type)) {
            ReqUserRelationFriendParam req = new ReqUserRelationFriendParam();
            req.count = count;
            req.start = start;
            req.id = id;
            return HttpRequests.send(req, rspInkeDefault, null, (byte) 0);
        } else if ("follow_type".equals(type)) {
            ReqUserRelationFollowParam req = new ReqUserRelationFollowParam();
            req.count = count;
            req.start = start;
            req.id = id;
            return HttpRequests.send(req, rspInkeDefault, null, (byte) 0);
        } else if ("fans_type".equals(type)) {
            ReqUserRelationFansParam req = new ReqUserRelationFansParam();
            req.count = count;
            req.start = start;
            req.id = id;
            return HttpRequests.send(req, rspInkeDefault, null, (byte) 0);
        }
        // Any other type, including null, falls back to the mutual-follow request, so an unknown
        // type still yields a friend list.
        ReqUserRelationFriendParam req = new ReqUserRelationFriendParam();
        req.count = count;
        req.start = start;
        req.id = id;
        return HttpRequests.send(req, rspInkeDefault, null, (byte) 0);
    }

    /**
     * 相互关注请求参数
     */
    @URLBuilder.RequestConfig(name = "USER_RELATION_MUTUAL", builder = InkeDefaultURLBuilder.class)

    private static class ReqUserRelationFriendParam extends ParamEntity {
        /**
         * Paging offset, page size and user id, filled identically by every branch of
         * getRelationshipList.
         */
        public int start;
        public int count;
        public int id;
    }

    /**
     * 我关注的人请求参数
     */
    @URLBuilder.RequestConfig(name = "USER_RELATION_FOLLOWINGS", builder = InkeDefaultURLBuilder.class)

    private static class ReqUserRelationFollowParam extends ParamEntity {
        public int start;
        public int count;
        public int id;
    }


    /**
     * 粉丝请求参数
     */
    @URLBuilder.RequestConfig(name = "USER_FANS", builder = InkeDefaultURLBuilder.class)

    private static class ReqUserRelationFansParam extends ParamEntity {
        public int start;
        public int count;
        public int id;
    }


    /**
     * 直播关注列表
     */
    @URLBuilder.RequestConfig(name = "USER_RELATION_FOLLOWINGS", builder = InkeDefaultURLBuilder.class)
    private static class ReqUserLiveFollowParam extends ParamEntity {
        public int start;
        public int count;
        public int id;
        /**
         * This default scene is sent with every live follow request. It is the only field that
         * sets this class apart from ReqUserRelationFollowParam, which uses the same request name.
         */
        public String scene = "messageList";
    }


}
