/*
 * Parameter entity for the remaining-notice-count request; it declares no fields of its own, so
 * only the annotation distinguishes it.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@URLBuilder.RequestConfig(name = "LINK_NOTIFY_RESIDUE", builder = InkeURLBuilder::class)
//一键通知剩余粉丝请求参数结构体
internal class NoticeFansRemainTimeParam : ParamEntity() {
}
