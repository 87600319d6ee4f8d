/*
 * Connects CertificationApi to a CertificationView. uploadCertification sends the card images and
 * forwards the raw response, while loadCertificationDetail fetches the detail and passes on only
 * its inner data. Both switch to the main thread before touching the view, and both ignore
 * completion and errors, so a failed request produces no view call.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter

import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDetailModel
import com.quavatro.cyvozo.business.commercial.gain.model.api.CertificationApi
import com.quavatro.cyvozo.business.commercial.gain.ui.view.CertificationView
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.android.schedulers.AndroidSchedulers
import rx.Subscriber

/**
 * The view is fixed at construction and has a non-null type, so callbacks need no null check.
 */
class CertificationPresenter(iCertificationView: CertificationView) {

    var view = iCertificationView
        private set

    fun uploadCertification(cardImgUrlFacade: String, cardImgUrlObverse: String, img_from: Int) {
        CertificationApi.saveCertification(cardImgUrlFacade, cardImgUrlObverse, img_from)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BeanResponse<BaseModel>>() {
                    override fun onNext(inkeDefault: BeanResponse<BaseModel>?) {
                        if (inkeDefault != null) {
                            // Any non-null response is forwarded whether or not it succeeded, so
                            // showUploadResult must check success itself.
                            view.showUploadResult(inkeDefault)
                        }
                    }

                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {}
                })
    }

    fun loadCertificationDetail() {
        CertificationApi.getCertificationDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BeanResponse<CertificationDetailModel>>() {
                    override fun onNext(inkeDefault: BeanResponse<CertificationDetailModel>?) {
                        // Only a successful response with a non-null entity reaches the view, and
                        // then only its data field; any other case does nothing.
                        if (inkeDefault != null
                                && inkeDefault.isSuccess) {
                            val certificationDataDetailModel = inkeDefault.resultEntity
                            if (certificationDataDetailModel != null) {
                                view.showCertificationDetail(certificationDataDetailModel.data)
                            }
                        }
                    }

                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {}
                })
    }
}
