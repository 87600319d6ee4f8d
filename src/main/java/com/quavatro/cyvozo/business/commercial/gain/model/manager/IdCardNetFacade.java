/*
 * Static pass-through for identity-card requests: each method forwards its arguments unchanged to
 * the IdCardNetManager method of the same name and returns that Observable, holding no state of
 * its own.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.manager;

import com.quavatro.cyvozo.business.commercial.gain.entity.IDCardRecognizeModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.UploadIDcardRespModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class IdCardNetFacade {

    /**
     * 上传身份证图片
     * @param name
     * @param card_type
     * @param fimg
     * @param bimg
     * @param card_num
     * @param expire_time
     */
    public static Observable<ObjectResponse<UploadIDcardRespModel>> uploadIdCard(String name, String card_type,String fimg, String bimg, String card_num,
            String expire_time) {
        // fimg and bimg are passed on in this position, and the manager stores them as
        // card_img_url_f and card_img_url_b.
        return IdCardNetManager.uploadIdCard(name, card_type,fimg,bimg , card_num,expire_time);
    }
    

    public static Observable<ObjectResponse<IDCardRecognizeModel>> recognizeIdCard(final String card_img_url_f,
            final String card_img_url_b) {
        // Both image URLs go to the manager unchanged, in front-then-back order as named by the
        // parameters.
        return IdCardNetManager.recognizeIdCard(card_img_url_f, card_img_url_b);
    }

}
