/*
 * Response model whose data carries uid, gold, silver and effect_days ints in a non-static inner
 * class.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class FirstChargeGiftModel extends BaseModel {
    public FirstChargeGiftModelData data;

    public class FirstChargeGiftModelData {
        public int uid;
        public int gold;
        public int silver;
        public int effect_days;
    }

}
