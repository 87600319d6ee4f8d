/*
 * One certification stage, given as a title paired with an integer status code.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class CertificationStatusModel(
        //标题
        var title: String,
        //状态
        var status: Int) : ProguardKeep
