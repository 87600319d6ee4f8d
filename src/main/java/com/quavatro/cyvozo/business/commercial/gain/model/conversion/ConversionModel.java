/*
 * Declares the operations for turning points into gold, loading conversion and cash-conversion
 * lists, buying products with a caller-supplied nonce, timestamp and secret, and loading a cash
 * account. Results come back asynchronously: the two point conversions report through listener
 * interfaces nested in ConversionModelImpl, and the other calls report through an HttpCallback.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.conversion;

import com.quavatro.cyvozo.business.commercial.gain.entity.CashAccountModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface ConversionModel {
    public void convertPointToGold(long pointNum, final ConversionModelImpl.PointToGoldListener iPointToGoldListener);
    public void convertCustomPoint(long pointCustom, final ConversionModelImpl.PointToGoldCustomListener IPointToGoldCustomListener);
    public void loadConversionPoints(HttpCallback<ConversionPointListModel> listener);
    public void buyProduct(int product_id, int nonce, long timestamp, String secret, HttpCallback<BaseModel> listener);
    public void loadConversionPointsAlt(HttpCallback<ConversionPointListModel> listener);
    public void buyProductAlt(int product_id, int nonce, long timestamp, String secret, HttpCallback<BaseModel> listener);
    public void loadCashAccount(HttpCallback<CashAccountModel> listener);
}
