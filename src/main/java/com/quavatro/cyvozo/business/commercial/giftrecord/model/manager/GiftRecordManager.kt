/*
 * Holds one lazily created, synchronized GiftRecordManager whose fetch methods pass their
 * arguments unchanged to GiftRecordNetManager and return its Observable, so callers reach the
 * network through instanceHolder.value.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.model.manager

class GiftRecordManager {
    companion object  {
        val instanceHolder  = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GiftRecordManager() }
    }

    /**
     * @param city_code 城市 行政区域代码
     * @param start_id for first page, start_id set 0
     */
    fun fetchFirstPage(capital_type: Int, city_code: Int, start_id: Int) = GiftRecordNetManager.fetchFirstPage(capital_type, city_code, start_id)

    fun fetchNextPage(capital_type: Int, city_code: Int, start_id: Int) = GiftRecordNetManager.fetchNextPage(capital_type, city_code, start_id)

}
