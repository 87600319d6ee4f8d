/*
 * Response wrapper that holds the current certification stage in data and extends BaseModel.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity

import com.quavatro.cyvozo.common.plugin.model.BaseModel

data class CertificationCheckStatusModel(
        //验证阶段
        var data: CertificationStatusModel
) : BaseModel()
