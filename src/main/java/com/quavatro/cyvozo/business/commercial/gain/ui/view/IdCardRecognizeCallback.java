/*
 * Callback for ID card recognition: a start signal, an error with a numeric code and message, and
 * the recognized card data.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.IDCardRecognizeModel;

public interface IdCardRecognizeCallback {
    void onRecognizeStart();
    void onRecognizeError(int code, String message);
    void onIdCardRecognized(IDCardRecognizeModel.IdCardRecDataModel msg);
}
