/*
 * Builds the identity-card upload and recognition requests. Each method fills a new parameter
 * object from its arguments, pairs it with an ObjectResponse for the expected model class, and
 * posts it. Unlike the conversion manager, it calls the static requestPost of the HttpRequester in
 * the mechanism.http package, so no application context or instance lookup is involved. Nothing is
 * cached between calls.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.manager;

import com.quavatro.cyvozo.business.commercial.gain.entity.IDCardRecognizeModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.UploadIDcardRespModel;
import com.quavatro.cyvozo.business.commercial.gain.model.req.RecognizeIDCardParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.UploadIDcardParam;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class IdCardNetManager {

    public static Observable<ObjectResponse<UploadIDcardRespModel>> uploadIdCard(String name, String card_type,String fimg, String bimg, String card_num,
            String expire_time) {
        // Every argument is copied unchecked; fimg and bimg become card_img_url_f and
        // card_img_url_b, and the other four keep their names.
        final UploadIDcardParam param = new UploadIDcardParam();
        param.name = name;
        param.card_type = card_type;
        param.card_img_url_f = fimg;
        param.card_img_url_b = bimg;
        param.card_num = card_num;
        param.expire_time = expire_time;
        final ObjectResponse<UploadIDcardRespModel> response = new ObjectResponse<UploadIDcardRespModel>(
                UploadIDcardRespModel.class);
        // Sent by POST with null and (byte) 0 as the trailing arguments, the same pair the
        // conversion manager passes.
        return HttpRequester.requestPost(param, response, null, (byte) 0);
    }
    

    public static Observable<ObjectResponse<IDCardRecognizeModel>> recognizeIdCard(final String card_img_url_f,
            final String card_img_url_b) {
        // Only the two image URL fields are set before the POST.
        final RecognizeIDCardParam param = new RecognizeIDCardParam();
        param.card_img_url_f = card_img_url_f;
        param.card_img_url_b = card_img_url_b;
        final ObjectResponse<IDCardRecognizeModel> response = new ObjectResponse<IDCardRecognizeModel>(IDCardRecognizeModel.class);
        return HttpRequester.requestPost(param, response, null, (byte) 0);
    }
}
