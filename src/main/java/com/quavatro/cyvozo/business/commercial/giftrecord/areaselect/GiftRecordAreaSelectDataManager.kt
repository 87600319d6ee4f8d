/*
 * Holds the income and expense area lists in one process-wide instance that callers read and
 * reset, and declares the request parameter for the city statistics endpoint. Here only clear
 * changes the lists, since both setters are private.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.areaselect

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder
import com.quavatro.cyvozo.network.builder.RequestAnnotations
import com.quavatro.cyvozo.network.http.param.ParamEntity

class GiftRecordAreaSelectDataManager {
    var incomeArea: AreaListModel? = null
        private set
    var expenseArea: AreaListModel? = null
        private set

    fun clear() {

        if (incomeArea != null) {

            incomeArea = null

        }

        if (expenseArea != null) {

            expenseArea = null

        }
    }

    companion object {

        /**
         * Created on the first access of instance.value, with synchronized initialization so
         * concurrent first callers get the same object.
         */
        val instance: Lazy<GiftRecordAreaSelectDataManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GiftRecordAreaSelectDataManager() }
    }

    @RequestAnnotations.ApiEndpoint(path = "http://testservice.example:18080/api/account/city_stat", builder = InkeDefaultURLBuilder::class)
    data class GiftRecordAreaSelectParam(var type: String) : ParamEntity()
}
