/*
 * Contract for loading the conversion point list and redeeming points; both report through a
 * ResultCallback instead of a return value.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

public interface IConversionPointModel {

    public void loadConversionPoints(ResultCallback<ConversionPointListModel> listener);
    public void redeemPoints(int productId, int nonce, long timestamp, String secret, ResultCallback<BaseModel> listener);

}
