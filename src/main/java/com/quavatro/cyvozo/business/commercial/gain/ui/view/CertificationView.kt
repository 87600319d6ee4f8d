package com.quavatro.cyvozo.business.commercial.gain.ui.view

import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDataDetailModel
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.network.http.response.BeanResponse

/**
 * The ID card certification screen, as CertificationPresenter drives it.
 */
interface CertificationView {

    /** The answer to a submitted pair of card images, successful or not. */
    fun showUploadResult(beanResponse: BeanResponse<BaseModel>)

    /** The user's current certification: status, reason, images and the example picture. */
    fun showCertificationDetail(model: CertificationDataDetailModel)
}
