/*
 * Query fields for the notify-list request, built by InkeURLBuilder under LINK_NOTIFY_LIST; start
 * is the item offset and count the page size.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

/**
 * 粉丝通知参数
 */
@URLBuilder.RequestConfig(builder = InkeURLBuilder::class, name = "LINK_NOTIFY_LIST")
class NotifyFansListParam : ParamEntity() {

    var start: Int = 0
    var count: Int = 0

}
