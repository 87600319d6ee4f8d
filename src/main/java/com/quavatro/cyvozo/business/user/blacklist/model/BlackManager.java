/*
 * A lazily created singleton that turns blacklist operations into HTTP requests. Each request
 * method builds a small param object whose annotation names the request and its URL builder. It
 * pairs that object with a BeanResponse of the expected result type and passes both to
 * HttpRequests.send, returning the Observable for the caller to subscribe. gotoChatRoom chains a
 * state query into opening a chat. It decides from the first returned state whether the chat is
 * shielded.
 */
package com.quavatro.cyvozo.business.user.blacklist.model;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 处理登录用户黑名单信息 model
 */
public final class BlackManager {
    private final static String TAG = BlackManager.class.getSimpleName();

    private static BlackManager instance = null;

    /**
     * 单例模式
     */
    public static synchronized BlackManager getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new BlackManager();
        }
        return instance;
    }

    private BlackManager() {}

    /**
     * 私信跳转前请求黑名单接口
     */
    public void gotoChatRoom(final Context context, final long userId, final int msgType) {
        // The long user id is sent as its decimal string in the ids field of the state query.
        queryBlackState(String.valueOf(userId), new HttpCallback() {
            @Override
            public void onSuccess(final BaseHttpResponse response) {
                // queryBlackState builds its response as BeanResponse<RootBlackStateModel>, which
                // is the type this unchecked cast relies on.
                onBlackStateResponse((BeanResponse<RootBlackStateModel>) response);
            }

            public void onBlackStateResponse(BeanResponse<RootBlackStateModel> rsp) {
                if (rsp != null) {
                    final RootBlackStateModel rootBlackStateModel = rsp.getResultEntity();

                    // No chat opens when the response, its result or its user list is null or
                    // empty.
                    if (rootBlackStateModel != null && !CollectionUtils.isEmpty(rootBlackStateModel.getUser())) {
                        final boolean isShield;

                        final List<BlackUserState> list = rootBlackStateModel.getUser();
                        // Only the first entry is read, since a single id was queried. For
                        // example, "defriend" or "mutual" gives isShield true, while "blacklist",
                        // "normal" or any other value gives false.
                        if (list.get(0).stat.equals("blacklist")) {
                            isShield = false;
                        } else if (list.get(0).stat.equals("defriend")) {
                            isShield = true;
                        } else if (list.get(0).stat.equals("normal")) {
                            isShield = false;
                        } else if (list.get(0).stat.equals("mutual")) {
                            isShield = true;
                        } else {
                            isShield = false;
                        }

                        DMGT.requestAndOpenChat(context, userId, msgType, isShield);

                    }
                }
            }

            @Override
            public void onFail(final int code, final String msg) {
                // On failure nothing happens: no chat is opened and nothing is shown.
                ;
            }
        }).subscribe(new DefaultSubscriber("BlackManager gotoChatRoomActivity()"));
    }

    /**
     * The ids string goes into the request unchanged; the response is parsed as
     * RootBlackStateModel.
     */
    public Observable<BeanResponse<RootBlackStateModel>> queryBlackState(final String ids, final HttpCallback cb) {
        StateBlackListParam param = new StateBlackListParam();
        param.ids = ids;

        BeanResponse<RootBlackStateModel> rspInkeDefault = new BeanResponse<RootBlackStateModel>(RootBlackStateModel.class);

        return HttpRequests.send(param, rspInkeDefault, cb, (byte) 0);
    }

    /**
     * 获取黑名单列表
     *
     * @param start 从第几条开始
     * @param count 获取多少条
     * @param cb    回调
     */
    public Observable<BeanResponse<BlackListModel>> queryBlackList(final int start, final int count, final HttpCallback cb) {
        // start and count go straight into the request; BlackListView passes its current row count
        // as start when paging.
        BlackListParam param = new BlackListParam();
        param.start = start;
        param.count = count;

        BeanResponse<BlackListModel> rspInkeDefault = new BeanResponse<BlackListModel>(BlackListModel.class);

        return HttpRequests.send(param, rspInkeDefault, cb, (byte) 0);
    }

    /**
     * 加入黑名单
     *
     * @param black  需要加入黑名单的用户id列表
     * @param liveId 发起操作时进入的直播间id
     * @param cb     回调
     */
    public Observable<BeanResponse<BaseModel>> pushInBlack(final ArrayList<Integer> black, final String liveId, final HttpCallback cb) {
        PushInBlackParam param = new PushInBlackParam();
        param.id = black;
        param.liveid = liveId;
        // A null or empty liveId is replaced with "", so this param never carries null.
        if (TextUtils.isEmpty(liveId)) {
            param.liveid = "";
        }

        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);

        return HttpRequests.send(param, rspInkeDefault, cb, (byte) 0);
    }

    /**
     * 移出黑名单
     */
    public Observable<BeanResponse<BaseModel>> popoutBlack(final ArrayList<Integer> black, final HttpCallback cb) {
        // The whole id list goes in one request; BlackListView passes a list with at most one id.
        PopoutBlackParam param = new PopoutBlackParam();
        param.id = black;

        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);

        return HttpRequests.send(param, rspInkeDefault, cb, (byte) 0);
    }

    /**
     * Each param class carries its request name and URL builder in this annotation, and its fields
     * hold the values set by the matching method.
     */
    @URLBuilder.RequestConfig(name = "USER_BLACKSTAT", cacheable = true, builder = InkeDefaultURLBuilder.class)
    static private class StateBlackListParam extends ParamEntity {
        String ids;
    }

    @URLBuilder.RequestConfig(name = "USER_BLACKLIST", cacheable = true, builder = InkeDefaultURLBuilder.class)
    static private class BlackListParam extends ParamEntity {
        int start;
        int count;
    }

    /**
     * id holds the full list; pushInBlack sets liveid to "" rather than null.
     */
    @URLBuilder.RequestConfig(name = "USER_BLACK", cacheable = true, builder = InkeDefaultURLBuilder.class)
    static private class PushInBlackParam extends ParamEntity {
        ArrayList<Integer> id;
        String liveid;
    }

    @URLBuilder.RequestConfig(name = "USER_DELBLACK", cacheable = true, builder = InkeDefaultURLBuilder.class)
    static private class PopoutBlackParam extends ParamEntity {
        ArrayList<Integer> id;
    }

}
