/*
 * Extends BaseModel with a single PhoneInformationModel payload.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PhoneInformationResultModel extends BaseModel{

    public PhoneInformationModel info;

}
