/*
 * Builds and sends the three room-lock and child-lock requests. Each nested param class carries a
 * RequestConfig annotation naming the request and its URL builder; the room queries use
 * InKeJsonDefaultURLBuilder and the child-lock check uses InkeDefaultURLBuilder. Each static
 * method fills a param object, creates a BeanResponse typed with the expected pojo class, and
 * hands both to HttpRequests.send, returning its Observable so callers can subscribe as well as or
 * instead of passing a callback.
 */
package com.quavatro.cyvozo.business.audio.lock;

import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeChildPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeRoomPsw;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InKeJsonDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class LockRoomModel {

    /**
     * Description : 获取房间是否有房间锁
     */
    @URLBuilder.RequestConfig(name = "ROOM_OPER_GETROOMPSW", builder = InKeJsonDefaultURLBuilder.class)
    public static final class GetRoomPswParam extends ParamEntity {
        /**
         * Package-private so the static methods below can set them directly; the room query needs
         * both the user id and the live id.
         */
        int userid;
        String liveid;
    }

    /**
     * Description : 判断房间密码是否正确
     */
    @URLBuilder.RequestConfig(name = "ROOM_OPER_JUDGEROOMPSW", builder = InKeJsonDefaultURLBuilder.class)
    public static final class JudgeRoomPswParam extends ParamEntity {
        int userid;
        String liveid;
        /**
         * Holds the password as typed by the user, passed through unchanged.
         */
        String inputPassword;
    }

    /**
     * Description : 校验儿童锁密码
     */
    @URLBuilder.RequestConfig(name = "KID_LOCK_CHECK", builder = InkeDefaultURLBuilder.class)
    public static final class JudgeChildPswParam extends ParamEntity {
        /**
         * The only value the child-lock check sends; no user or live id is attached.
         */
        String passwd;
    }

    /**
     * 查询房间是否有房间锁
     * @param userId
     * @param callback
     * @return
     */
    public static Observable<BeanResponse<GetRoomPsw>> getRoomPsw(int userId, String liveId, HttpCallback<BeanResponse<GetRoomPsw>> callback) {
        GetRoomPswParam param = new GetRoomPswParam();
        param.userid = userId;
        param.liveid = liveId;
        BeanResponse<GetRoomPsw> result = new BeanResponse<>(GetRoomPsw.class);
        // The same trailing byte value is passed by all three requests.
        return HttpRequests.send(param, result, callback, (byte) 0);

    }

    /**
     * 判断房间密码是否输入正确
     * @param userId
     * @param callback
     * @return
     */
    public static Observable<BeanResponse<JudgeRoomPsw>> judgeRoomPsw(int userId, String liveId, String inputPsw, HttpCallback<BeanResponse<JudgeRoomPsw>> callback) {
        JudgeRoomPswParam param = new JudgeRoomPswParam();
        param.userid = userId;
        param.liveid = liveId;
        param.inputPassword = inputPsw;
        BeanResponse<JudgeRoomPsw> result = new BeanResponse<>(JudgeRoomPsw.class);
        return HttpRequests.send(param, result, callback, (byte) 0);

    }

    /**
     * 判断儿童密码是否输入正确
     * @return
     */
    public static Observable<BeanResponse<JudgeChildPsw>> judgeChildPsw(String password) {
        JudgeChildPswParam param = new JudgeChildPswParam();
        param.passwd = password;
        BeanResponse<JudgeChildPsw> result = new BeanResponse<>(JudgeChildPsw.class);
        // Sent with a null callback, so the result reaches the caller only through the returned
        // Observable.
        return HttpRequests.send(param, result, null, (byte) 0);
    }
}
