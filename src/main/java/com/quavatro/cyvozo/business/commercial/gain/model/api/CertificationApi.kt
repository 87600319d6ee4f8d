/*
 * Builds the certification request params and passes each to HttpRequester, returning its
 * Observable of BeanResponse. Saving posts two card image URLs plus img_from. Reading details
 * sends a GET whose param carries only fixed fields.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.api

import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDetailModel
import com.quavatro.cyvozo.business.commercial.gain.model.req.CertificationDetailParam
import com.quavatro.cyvozo.business.commercial.gain.model.req.CertificationSaveParam
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.mechanism.http.HttpRequester
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.Observable

/**
 * Wraps the certification requests; each call returns the stream from HttpRequester, using the
 * request settings declared on its param class.
 */
object CertificationApi {

    /**
     * The caller's two URLs become card_img_url_f and card_img_url_b. card_type and card_source
     * are set to 1, the same as the param defaults, so only the URLs and img_from vary per call.
     */
    @JvmStatic
    fun saveCertification(cardImgUrlFacade: String,
                          cardImgUrlObverse: String,
                          img_from: Int): Observable<BeanResponse<BaseModel>> {
        val param = CertificationSaveParam().apply {
            card_img_url_f = cardImgUrlFacade
            card_img_url_b = cardImgUrlObverse
            card_type = 1
            card_source = 1
            this.img_from = img_from
        }
        // 最后一个参数：不使用缓存
        return HttpRequester.post(param, BeanResponse<BaseModel>(BaseModel::class.java), null, 0.toByte())
    }

    @JvmStatic
    fun getCertificationDetail(): Observable<BeanResponse<CertificationDetailModel>> {
        // Passes the same trailing null and 0 arguments as saveCertification. The caller supplies
        // no fields.
        return HttpRequester.get(CertificationDetailParam(), BeanResponse(CertificationDetailModel::class.java), null, 0.toByte())
    }

}
