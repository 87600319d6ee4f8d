/*
 * Subscribes to ShareNoticeModel and FavoriteModelImpl requests, moves each result to the Android
 * main thread and reports it to the attached view. Every handler checks three outcomes in order: a
 * failed response, a missing result entity, then the entity's own success flag and message.
 * attachView must be called before a request, because results that arrive while view is null are
 * dropped.
 */
package com.quavatro.cyvozo.business.audio.share.presenter

import com.quavatro.cyvozo.business.audio.favorite.FavoriteModelImpl
import com.quavatro.cyvozo.business.audio.favorite.pojo.FavoriteLiveNotice
import com.quavatro.cyvozo.business.audio.share.ShareContract.ShareNoticeView
import com.quavatro.cyvozo.business.audio.share.model.NoticeFans
import com.quavatro.cyvozo.business.audio.share.model.NoticeRemainTime
import com.quavatro.cyvozo.business.audio.share.model.ShareNoticeModel
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.android.schedulers.AndroidSchedulers

/**
 * 分享通知主播 presenter
 */
internal class ShareNoticePresenter {

    /**
     * Set only through attachView; while it is null, callbacks do nothing.
     */
    var view: ShareNoticeView?= null
        private set

    fun attachView(view: ShareNoticeView) {
        this.view = view
    }

    /**
     * 分享通知主播
     */
    fun requestFansNotice(liveId: String) {
        // observeOn makes the view callbacks run on the main thread, whichever thread the request
        // emits on.
        ShareNoticeModel.fetchFansNotice(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The cast only restates the element type that fetchFansNotice already
                    // declares.
                    val rsp = it as BeanResponse<NoticeFans>
                    // A failed response and an empty body both report failure with the
                    // response-level message, or an empty string when that message is null.
                    if (!rsp.success) {
                        view?.showNoticeResult(false, rsp.errorMessage ?: "")
                        return@subscribe
                    }

                    if (rsp.resultEntity == null) {
                        view?.showNoticeResult(false, rsp.errorMessage ?: "")
                        return@subscribe
                    }

                    // At this point the response parsed, so the outcome comes from the entity's
                    // own isSuccess and error_msg rather than from rsp.success.
                    view?.showNoticeResult(rsp.resultEntity.isSuccess(), rsp.resultEntity.error_msg ?: "")
                }
    }

    /**
     * 添加喜欢
     */
    fun requestFavoriteNotice(liveId: String) {
        // Uses the same three-step handling as requestFansNotice, but the request comes from
        // FavoriteModelImpl and results go to showFavoriteResult.
        FavoriteModelImpl.getLiveNotice(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val rsp = it as BeanResponse<FavoriteLiveNotice>
                    if (!rsp.success) {
                        view?.showFavoriteResult(false, rsp.errorMessage ?: "")
                        return@subscribe
                    }

                    if (rsp.resultEntity == null) {
                        view?.showFavoriteResult(false, rsp.errorMessage ?: "")
                        return@subscribe
                    }

                    view?.showFavoriteResult(rsp.resultEntity.isSuccess(), rsp.resultEntity.error_msg ?: "")
                }
    }

    /**
     * 粉丝&收藏数
     */
    fun requestRemainTime() {
        ShareNoticeModel.fetchRemainTime()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val rsp = it as BeanResponse<NoticeRemainTime>
                    if (!rsp.success) {
                        // Failures report zero for all three counts, so the view must check the
                        // flag before showing them.
                        view?.showRemainTime(false, 0, 0, 0)
                        return@subscribe
                    }

                    if (rsp.resultEntity == null) {
                        view?.showRemainTime(false, 0, 0, 0)
                        return@subscribe
                    }

                    // Maps residue to time, fans_num to all and limit to limit; for example,
                    // residue 2, fans_num 150 and limit 3 give showRemainTime(true, 2, 150, 3)
                    // when the entity reports success.
                    view?.showRemainTime(rsp.resultEntity.isSuccess(), rsp.resultEntity.residue, rsp.resultEntity.fans_num, rsp.resultEntity.limit)

                }
    }

    /**
     * 房间内粉丝&收藏数
     */
    fun requestRoomRemainTime(liveId: String) {
        // Handling matches requestRemainTime; only the query is scoped to one room by liveId.
        ShareNoticeModel.fetchRoomRemainTime(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val rsp = it as BeanResponse<NoticeRemainTime>
                    if (!rsp.success) {
                        view?.showRemainTime(false, 0, 0, 0)
                        return@subscribe
                    }

                    if (rsp.resultEntity == null) {
                        view?.showRemainTime(false, 0, 0, 0)
                        return@subscribe
                    }

                    view?.showRemainTime(rsp.resultEntity.isSuccess(), rsp.resultEntity.residue, rsp.resultEntity.fans_num, rsp.resultEntity.limit)
                }
    }
}
