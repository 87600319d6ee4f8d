/*
 * Posts a request that selects which verification icon the user displays, by its id.
 * VerifySelectParam carries the id, and its annotation resolves the endpoint through
 * InkeURLBuilder under the USER_VERIFY_SELECT key.
 */
package com.quavatro.cyvozo.business.user.account.model.manager

import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.mechanism.http.HttpRequester
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.RequestAnnotations
import com.quavatro.cyvozo.network.http.param.ParamEntity
import com.quavatro.cyvozo.network.http.response.ObjectResponse

import rx.Observable

class UserVerifyNetManager {
    companion object {
        fun reqSelectVerifyIcon(id: Int): Observable<ObjectResponse<BaseModel>> {
            val param = VerifySelectParam()
            param.id = id
            // last argument: no cache
            return HttpRequester.post(param, ObjectResponse<BaseModel>(BaseModel::class.java), null, 0)
        }
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeURLBuilder::class, urlKey = "USER_VERIFY_SELECT")
    private class VerifySelectParam : ParamEntity() {
        /**
         * Sent as the request's id field. It stays 0 unless set.
         */
        var id = 0
    }
}
