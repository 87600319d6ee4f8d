/*
 * Response whose data maps string keys to phone-binding prompt settings, one PhoneBindGuideBean
 * per key.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.Map;

public class PhoneBindGuideModel extends BaseModel {
    public Map<String, PhoneBindGuideBean> data;
}
