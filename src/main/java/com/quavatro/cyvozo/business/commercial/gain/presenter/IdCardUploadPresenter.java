/*
 * Uploads identity card details and requests recognition of card images through a GainModelImpl,
 * reporting to an IdCardRecognizeCallback. The two requests are independent here: nothing links a
 * successful upload to the recognition call.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter;

import com.quavatro.cyvozo.business.commercial.gain.entity.IDCardRecognizeModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.UploadIDcardRespModel;
import com.quavatro.cyvozo.business.commercial.gain.model.GainModel;
import com.quavatro.cyvozo.business.commercial.gain.model.GainModelImpl;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.IdCardRecognizeCallback;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public class IdCardUploadPresenter {
    private IdCardRecognizeCallback view;
    private GainModel model;

    public IdCardUploadPresenter(IdCardRecognizeCallback iUploadIDcardView) {
        this.view = iUploadIDcardView;
        this.model = new GainModelImpl();
    }

    public void uploadIdCard(String name, String card_type, String fimg, String bimg, String card_num, String expire_time) {
        this.model.uploadIdCard(name, card_type, fimg, bimg, card_num, expire_time, new HttpCallback<UploadIDcardRespModel>() {
            @Override
            public void onResult(UploadIDcardRespModel uploadIDcardRespModel, int errorCode) {
                // Any non-zero code or a null body is an error. error_msg is read only when the
                // body exists, so a failed request with no body reports a null message.
                if (errorCode != 0 || uploadIDcardRespModel == null) {
                    IdCardUploadPresenter.this.view.onRecognizeError(errorCode, uploadIDcardRespModel == null ? null : uploadIDcardRespModel.error_msg);
                } else {
                    // A successful upload calls onRecognizeStart; no separate upload-success
                    // method is called.
                    IdCardUploadPresenter.this.view.onRecognizeStart();
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    public void recognizeIdCard(String card_img_url_f, String card_img_url_b) {
        this.model.recognizeIdCard(card_img_url_f, card_img_url_b, new HttpCallback<IDCardRecognizeModel>() {
            @Override
            public void onResult(IDCardRecognizeModel idCardRecModel, int errorCode) {
                // Only code 0 with a non-null data payload reaches the view. Every other outcome
                // is dropped with no callback, so the view gets no failure notice.
                if (errorCode == 0 && idCardRecModel != null && idCardRecModel.data != null) {
                    IdCardUploadPresenter.this.view.onIdCardRecognized(idCardRecModel.data);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }
}
