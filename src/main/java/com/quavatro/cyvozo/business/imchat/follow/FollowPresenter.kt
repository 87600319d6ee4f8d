/*
 * Loads the live follow list through UserNotifyModelImpl and forwards the result to the view given
 * to setView. If no view is set, the results are dropped.
 */
package com.quavatro.cyvozo.business.imchat.follow

import com.quavatro.cyvozo.business.imchat.FollowView
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl

class FollowPresenter {

    private var view: FollowView.FollowCallback? = null

    fun getView(): FollowView.FollowCallback? {
        return view
    }

    fun setView(view: FollowView.FollowCallback) {
        this.view = view
    }

    fun loadLiveFollowList(start: Int, count: Int, id: Int) {
        UserNotifyModelImpl.getLiveFollowList(start, count, id).subscribe({
            with(it) {
                if (success) {
                    getView()?.onListLoaded(resultEntity)
                } else {
                    getView()?.onLoadFailed(errorMessage)
                }
            }
        }, {
            // A stream error is reported like an unsuccessful response, using an empty string when
            // the error has no message.
            getView()?.onLoadFailed(it.message ?: "")
        })

    }


}
