/*
 * Response model whose data field holds one FirstChargeAdsModel, on top of BaseModel.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 充值页广告
 */

public class FirstChargeAdsListModel extends BaseModel {
    public FirstChargeAdsModel data;
}
