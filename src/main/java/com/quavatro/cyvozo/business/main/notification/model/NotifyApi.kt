/*
 * Builds request params and returns Rx Observables for two calls: a paged GET of the fan
 * notification list and a POST that turns live notifications for one target user on or off.
 */
package com.quavatro.cyvozo.business.main.notification.model

import com.quavatro.cyvozo.mechanism.http.HttpRequester
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.Observable

object NotifyApi {


    fun fetchNotifyList(start: Int, count: Int): Observable<BeanResponse<NotifyUserList>> {
        val param = NotifyFansListParam()
        param.start = start
        param.count = count
        // last argument: no cache
        return HttpRequester.get(param, BeanResponse(NotifyUserList::class.java), null, 0.toByte())
    }


    fun switchNotify(uid: Int, enable: Boolean): Observable<BeanResponse<SwitchNotify>> {
        val param = SwitchNotifyParam()
        param.target_uid = uid
        // The server takes the flag as 1 for enabled and 0 for disabled.
        param.switch = if (enable) 1 else 0
        // last argument: no cache
        return HttpRequester.post(param, BeanResponse(SwitchNotify::class.java), null, 0.toByte())
    }

}
