/*
 * Declares the callbacks a share-notice view implements to receive results of the notice, favorite
 * and remaining-count requests.
 */
package com.quavatro.cyvozo.business.audio.share

internal interface ShareContract {
    // 分享通知主播
    interface ShareNoticeView {
        fun showNoticeResult(success: Boolean, errorMsg: String)
        // 添加喜欢
        fun showFavoriteResult(success: Boolean, errorMsg: String)
        // 展示粉丝&收藏数
        fun showRemainTime(success: Boolean, time: Int, all: Int, limit: Int)
    }
}
