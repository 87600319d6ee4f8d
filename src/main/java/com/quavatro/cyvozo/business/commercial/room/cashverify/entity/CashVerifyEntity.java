package com.quavatro.cyvozo.business.commercial.room.cashverify.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 打赏验证
 */
public class CashVerifyEntity extends BaseModel {
    /**
     * 验证码图片
     */
    public String data;
    /**
     * 验证码id
     */
    public String captchaId;
}
