/*
 * Sends a request for a feed author's income and stats. It fills a parameter object with the
 * feed's user id and feed id and pairs it with a response holder typed to UserIncomeEntity. Both
 * go to HttpRequester together with the caller's callback, so the caller gets the result only
 * through that callback. The endpoint is not set in code but by the annotation on the parameter
 * class.
 */
package com.quavatro.cyvozo.business.shortvideo.player.ctrl;

import com.quavatro.cyvozo.business.shortvideo.player.entity.UserIncomeEntity;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

/**
 * Description: 短视频播放器模块控制类
 */
public class ShortVideoPlayerCtrl {
    /**
     * 获取用户收入统计
     */
    public static void getUserIncomeAndStat(HttpCallback<ObjectResponse<UserIncomeEntity>> callback,
                                            String feed_uid, String feed_id) {
        RequestUserIncomeParam param = new RequestUserIncomeParam();
        param.feed_uid = feed_uid;
        param.feed_id = feed_id;
        // The class token tells the response holder which type its data carries, so the callback
        // receives an ObjectResponse of UserIncomeEntity.
        ObjectResponse<UserIncomeEntity> response = new ObjectResponse<UserIncomeEntity>(UserIncomeEntity.class);
        // The returned stream is subscribed at once; the subscriber's string only labels this call
        // site.
        HttpRequester.request(param, response, callback, (byte) 0)
                .subscribe(new DefaultSubscriber("ShortVideoPlayerCtrl.getUserIncomeAndStat()"));
    }

    /**
     * The FEED_USER_INFO key, resolved through InkeDefaultURLBuilder, picks the endpoint, and the
     * two fields carry the ids set above.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FEED_USER_INFO",
            urlBuilder = InkeDefaultURLBuilder.class)
    static class RequestUserIncomeParam extends ParamEntity {
        public String feed_uid;
        public String feed_id;
    }
}
