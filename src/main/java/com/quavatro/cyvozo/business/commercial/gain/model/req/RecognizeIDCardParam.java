/*
 * Request parameters for the CHARGE_CARD_INFO_RECOGNIZE endpoint, built by InkeDefaultURLBuilder;
 * uid is an int defaulting to 0 and the two card image URLs stay null unless set.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 识别身份证-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CHARGE_CARD_INFO_RECOGNIZE", builder = InkeDefaultURLBuilder.class)
public class RecognizeIDCardParam extends ParamEntity {

    /**
     * card_img_url_b : string 证件背面图片URL
     * card_img_url_f : string 证件正面图片URL
     * uid : int 用户id
     */
    public int uid;
    public String card_img_url_b;
    public String card_img_url_f;

}
