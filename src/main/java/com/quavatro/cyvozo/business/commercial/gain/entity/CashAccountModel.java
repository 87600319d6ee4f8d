/*
 * Data holder carrying a single cash balance as a double.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class CashAccountModel extends BaseModel {
    public double cash_money;
}
