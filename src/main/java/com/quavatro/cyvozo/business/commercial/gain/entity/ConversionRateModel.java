/*
 * Conversion rate and withdrawal figures: points against money, today's money, a minimum money
 * amount, the cash account total and an integer freeze flag.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ConversionRateModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public double cash_account_total;
    public double min_money;
    public double money;
    public int point;
    public double today_money;
    public int withdraw_freezed;

    /**
     * cash_account_total is left out of this string; every other field appears.
     */
    @Override
    public String toString() {
        return "ConversionRateModel [point=" + this.point + ", money=" + this.money + ", today_money=" + this.today_money + ", min_money=" + this.min_money + ",withdraw_freezed=" + this.withdraw_freezed + "]";
    }
}
