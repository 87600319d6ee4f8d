/*
 * One page of gift records, with end_id and page_num as the paging cursor, a has_more flag, and
 * entries read from "capital_stat".
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.entity

import com.google.gson.annotations.SerializedName
import com.quavatro.cyvozo.common.plugin.model.BaseModel

data class GiftRecordListModel(var end_id: Int,
                               var page_num: Int,
                               var has_more: Boolean,
                               @SerializedName("capital_stat") var list: List<GiftRecordModel>)
  : BaseModel()
