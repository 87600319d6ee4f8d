/*
 * Builds gift-record requests for the CAPITAL_STAT endpoint and returns them as Observables of
 * ObjectResponse<GiftRecordListModel>. Each call wraps its three arguments in a
 * ReqGiftRecordParam, whose annotation names the endpoint and the URL builder. It then creates an
 * ObjectResponse bound to GiftRecordListModel for parsing and hands both to
 * HttpRequester.requestGet. The two fetch methods build identical requests; only the start_id the
 * caller passes separates a first page from a later one.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.model.manager

import com.quavatro.cyvozo.base.utils.AppContextUtils
import com.quavatro.cyvozo.business.commercial.giftrecord.entity.GiftRecordListModel
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder
import com.quavatro.cyvozo.network.builder.RequestAnnotations
import com.quavatro.cyvozo.network.http.HttpRequester
import com.quavatro.cyvozo.network.http.param.ParamEntity
import com.quavatro.cyvozo.network.http.response.ObjectResponse
import rx.Observable

class GiftRecordNetManager {

    /***
     * CAPITAL_STAT
     */
    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder::class, name = "CAPITAL_STAT")
    class ReqGiftRecordParam(val capital_type: Int, val city_code: Int, val start_id: Int) : ParamEntity() {

    }

    companion object {

        /**
         * @param city_code 城市 行政区域代码
         * @param start_id start_id为0 代表第一次请求
         */
        fun fetchFirstPage(capital_type: Int, city_code: Int, start_id: Int): Observable<ObjectResponse<GiftRecordListModel>>{
            val param = ReqGiftRecordParam(capital_type, city_code, start_id)
            // A new response object is made for each call, typed so that the body is parsed into
            // GiftRecordListModel.
            val rspInkeDefault = ObjectResponse(GiftRecordListModel::class.java)
            // 0: no cache
            return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, rspInkeDefault, null, 0)
        }

        /**
         * 分页
         */
        fun fetchNextPage(capital_type: Int, city_code: Int, start_id: Int): Observable<ObjectResponse<GiftRecordListModel>>{
            val param = ReqGiftRecordParam(capital_type, city_code, start_id)
            val rspInkeDefault = ObjectResponse(GiftRecordListModel::class.java)
            // 0: no cache
            return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, rspInkeDefault, null, 0)
        }
    }

}
