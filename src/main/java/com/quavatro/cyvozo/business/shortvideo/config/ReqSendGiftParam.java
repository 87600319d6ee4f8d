/*
 * Parameters for the MESSAGE_SEND_GIFT endpoint, resolved by InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "MESSAGE_SEND_GIFT", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqSendGiftParam extends ParamEntity {
    public int id = 0;                //主播ID（单挑），uid,id,type
    public int type = 0;
    public int gift_id = 0;
    public int repeat = 0;//礼物个数
    public int bundle = 1;//个数：1或10
    /**
     * Has no default, so it stays null unless set.
     */
    public String combo_code;
    public String sub_type = "";         //传leadin_id用,用户涩涩余额支付时需要传送。
    public int bz_type;             //来自首页关注的传1，来自直播间的传5，来自分享页的传4，来自同城的传6，默认传8（短视频送礼统一传8）,来自搜索结果传9
    /**
     * Carries a nested FeedUserInfoModel.FeedInfo object rather than a flat value.
     */
    public FeedUserInfoModel.FeedInfo sub_res;  //需要来源哪些信息，就要传哪些信息。
}
