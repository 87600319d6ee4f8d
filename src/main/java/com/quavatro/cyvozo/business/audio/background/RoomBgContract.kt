/*
 * Contract between the room background screen and its presenter: the view attaches itself, asks
 * for a first page or the next page, and gets lists, errors and a last-page flag back.
 */
package com.quavatro.cyvozo.business.audio.background

import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo

interface RoomBgContract {

    interface Presenter {
        fun attachView(view: View2)

        fun loadBgList(liveId: String, page: Int)
        fun loadMoreBgList(liveId: String, page: Int, recordId: Int)
    }

    interface View2 {
        fun showBgList(list: List<RoomBgInfo>)
        fun appendBgList(list: List<RoomBgInfo>)
        fun showError(msg: String)
        fun setLast(isLast: Boolean)
    }
}
