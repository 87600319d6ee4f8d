/*
 * Declares the asynchronous calls used by the gain flow. These are uploading ID card details,
 * recognising ID card images, reading the conversion rate, checking conversion binding and
 * fetching cash money. Each reports its outcome through an HttpCallback.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.IDCardRecognizeModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.UploadIDcardRespModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface GainModel {
    /**
     * Card details and the front and back images are passed as strings. GainModelImpl forwards
     * them unchanged, in this order, to IdCardNetFacade.uploadIdCard.
     */
    public void uploadIdCard(String name, String card_type, String fimg, String bimg, String card_num, String expire_time, HttpCallback<UploadIDcardRespModel> listener);

    public void getConversionRate(HttpCallback<ConversionRateModel> listener);

    /**
     * Takes the front and back image URLs of a card and reports the recognition result.
     */
    public void recognizeIdCard(String card_img_url_f, String card_img_url_b, HttpCallback<IDCardRecognizeModel> listener);

    public void getConversionIsBind(HttpCallback<ConversionIsBindModel> listener);

    public void getCashMoney(HttpCallback<CashMoneyNewModel> listener);
}
