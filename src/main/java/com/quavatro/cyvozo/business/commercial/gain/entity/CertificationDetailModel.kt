/*
 * Wrapper whose data field carries the certification detail passed to the view.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class CertificationDetailModel(
        //验证阶段
        var data: CertificationDataDetailModel) : ProguardKeep
