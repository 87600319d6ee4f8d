/*
 * Parameter entity for the fans-notice request; the annotation ties it to a named request and URL
 * builder, and liveId is its only field.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@URLBuilder.RequestConfig(name = "LINK_NOTIFY_JOIN", builder = InkeURLBuilder::class)
//一键通知粉丝请求参数结构体
internal class NoticeFansParam : ParamEntity() {

    var liveId = ""
}
