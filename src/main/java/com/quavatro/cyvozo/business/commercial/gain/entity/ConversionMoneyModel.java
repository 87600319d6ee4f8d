/*
 * Points and money of a conversion result. toString also prints the dm_error and error_msg fields
 * inherited from BaseModel.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ConversionMoneyModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public int money;
    public int point;

    @Override
    public String toString() {
        return "ConversionMoneyModel [point=" + this.point + ", money=" + this.money + ", dm_error=" + this.dm_error + ", error_msg=" + this.error_msg + "]";
    }
}
