/*
 * Parsed certification detail for one uid: the ID field card_platform, the front and back image
 * URLs, a review status with its rejection reason, an example image, and whether album uploads are
 * allowed.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity

import com.quavatro.cyvozo.base.utils.ProguardKeep

data class CertificationDataDetailModel(
        //uid
        var uid: Long,
        //证件号
        var card_platform: String,
        //人像面
        var card_img_url_f: String,
        //国徽面
        var card_img_url_b: String,
        //审核状态
        var status: Int,
        //未通过原因
        var reason: String,
        //示例图
        var example_card_img: String,
        //是否允许手机相册上传
        var allow_album_upload: Boolean
) : ProguardKeep
