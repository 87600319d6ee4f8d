/*
 * Totals of gold and starlight consumed and earned for one uid, with the latest time and a type,
 * compared field by field.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.entity

import com.quavatro.cyvozo.common.plugin.model.BaseModel

data class GiftRecordDetail(var uid: Int,
                            var gold_consume: Int,
                            var gold_income: Int,
                            var starlight_consume: Int,
                            var starlight_income: Int,
                            var latest_time: Long,
                            var type: Int) : BaseModel()
