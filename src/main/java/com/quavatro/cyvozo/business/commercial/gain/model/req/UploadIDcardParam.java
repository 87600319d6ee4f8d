package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 上传身份证-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CHARGE_CARD_INFO_UPLOAD", builder = InkeDefaultURLBuilder.class)
public class UploadIDcardParam extends ParamEntity {
    /**
     * card_img_url_b : string 证件背面
     * card_img_url_f : string 证件正面
     * card_num : string 证件号
     * card_type : string 证件类型
     * expire_time : string 有效期
     * name : string 姓名
     */

    public String card_type;
    /**
     * All card fields, expire_time included, are plain strings passed on unchecked, so the caller
     * owns their format.
     */
    public String card_num;
    public String name;
    public String expire_time;
    public String card_img_url_f;
    public String card_img_url_b;
}
