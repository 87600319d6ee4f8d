/*
 * Request params for the certification detail lookup. The annotation names the request and picks
 * InkeDefaultURLBuilder as its URL builder.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@URLBuilder.RequestConfig(name = "TAXES_CERT_USER_INFO_DETAIL", builder = InkeDefaultURLBuilder::class)
class CertificationDetailParam : ParamEntity() {

    val card_platform: String = "yinpao"

}
