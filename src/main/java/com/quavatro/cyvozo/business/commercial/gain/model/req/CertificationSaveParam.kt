/*
 * Request params for saving certification images. The annotation names the save request and its
 * URL builder. CertificationApi fills the fields.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@URLBuilder.RequestConfig(name = "TAXES_CERT_USER_INFO_SAVE", builder = InkeDefaultURLBuilder::class)
class CertificationSaveParam : ParamEntity() {

    /**
     * Filled from cardImgUrlFacade and cardImgUrlObverse respectively. Both stay empty until
     * assigned.
     */
    var card_img_url_f: String = ""
    var card_img_url_b: String = ""
    var card_type: Int = 1
    var card_source: Int = 1
    var img_from: Int = 0
    // 来源硬编码
    val card_platform: String = "yinpao"

}
