/*
 * Request fields for the LINK_NOTIFY_SWITCH call: target_uid picks the user whose notifications
 * change, and switch holds 1 for on, 0 for off.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@URLBuilder.RequestConfig(builder = InkeURLBuilder::class, name = "LINK_NOTIFY_SWITCH")
class SwitchNotifyParam : ParamEntity() {

    var target_uid = 0
    var switch = 0
}
