/*
 * Response wrapper whose nested DataBean carries a customer id, that customer's user info and an
 * integer money limit.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class CashMoneyNewModel extends BaseModel {
    public DataBean data;

    public static class DataBean {
        public int customer_id;
        public UserModel customer_info;
        public int limit_money;

        public DataBean() {
        }
    }
}
