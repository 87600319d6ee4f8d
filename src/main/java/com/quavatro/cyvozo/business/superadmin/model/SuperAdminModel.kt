/*
 * Builds an empty SuperAdminParam and sends it through HttpRequests.send with a SuperAdmin
 * response holder. The resulting Observable is returned for the caller to subscribe to.
 */
package com.quavatro.cyvozo.business.superadmin.model

import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.mechanism.http.HttpRequests
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.Observable

object SuperAdminModel : ProguardKeep {
    fun getSuperAdminPermission(): Observable<BeanResponse<SuperAdmin>> {
        val superAdminParam = SuperAdminParam()
        return HttpRequests.send(
            superAdminParam,
            BeanResponse(SuperAdmin::class.java),
            null,
            3.toByte() // acting cache
        )
    }
}
