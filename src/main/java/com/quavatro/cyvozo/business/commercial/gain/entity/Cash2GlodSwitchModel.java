/*
 * Data holder for the cash-to-gold and cash-to-point switches, plus the point option's description
 * and its redirect URL.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class Cash2GlodSwitchModel extends BaseModel {
    public int cash_to_gold_switch;
    public String cash_to_point_one_money_desc;
    public int cash_to_point_one_money_switch;
    public String to_point_redirect_url;
}
