/*
 * One gift record entry joining user info, live info and that user's income and consumption
 * detail.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.entity

import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.LiveModel
import com.quavatro.cyvozo.common.plugin.model.UserModel

data class GiftRecordModel(var user_info: UserModel,
                           var live_info: LiveModel,
                           var inout_detail: GiftRecordDetail) : BaseModel()
