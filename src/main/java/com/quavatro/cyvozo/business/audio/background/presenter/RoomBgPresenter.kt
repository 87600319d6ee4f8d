/*
 * Sends background-list requests to RoomBgModel and passes each result to the attached view. A
 * first load replaces the list and a load-more appends to it; both also set the last-page flag.
 * Server errors and thrown failures both end in showError. attachView must come before any load,
 * since every callback goes through the nullable view.
 */
package com.quavatro.cyvozo.business.audio.background.presenter

import com.quavatro.cyvozo.business.audio.background.RoomBgContract
import com.quavatro.cyvozo.business.audio.background.model.RoomBgModel
import com.quavatro.cyvozo.logger.IKLog

class RoomBgPresenter : RoomBgContract.Presenter {

    private var view: RoomBgContract.View2? = null

    override fun attachView(view: RoomBgContract.View2) {
        this.view = view
    }

    override fun loadBgList(liveId: String, page: Int) {
        // Record id 0 asks for the list from its start.
        RoomBgModel.reqRoomBgListData(liveId, page, 0).subscribe({ baseResponse ->
            if (baseResponse.isSuccess) {
                // A success whose bg is null calls nothing on the view, so the last-page flag and
                // the refresh state stay as they were.
                if (baseResponse.data.bg != null) {
                    view?.showBgList(baseResponse.data.bg!!)
                    view?.setLast(baseResponse.data.last)
                }
            } else {
                view?.showError(baseResponse.errorMessage)
            }
        }) { throwable ->
            IKLog.error(throwable, "reqRoomBgListData failed")
            // Thrown failures show a fixed message instead of the throwable's text.
            view?.showError("请求失败，请稍后再试")
        }
    }

    override fun loadMoreBgList(liveId: String, page: Int, recordId: Int) {
        RoomBgModel.reqRoomBgListData(liveId, page, recordId).subscribe({ baseResponse ->
            if (baseResponse.isSuccess) {
                if (baseResponse.data.bg != null) {
                    view?.appendBgList(baseResponse.data.bg!!)
                    view?.setLast(baseResponse.data.last)
                }
            } else {
                view?.showError(baseResponse.errorMessage)
            }
        }) { throwable ->
            IKLog.error(throwable, "reqRoomBgListData failed")
            view?.showError("请求失败，请稍后再试")
        }
    }
}
