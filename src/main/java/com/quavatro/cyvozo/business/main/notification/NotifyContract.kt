/*
 * Callbacks a notification-list screen implements so the presenter can deliver first and later
 * pages of users, toggle outcomes and load errors.
 */
package com.quavatro.cyvozo.business.main.notification

import com.quavatro.cyvozo.business.main.notification.model.NotifyUser

interface NotifyContract {

    interface NotifyView {

        fun onDataLoaded(list: List<NotifyUser>?)

        fun onSwitchResult(on: Boolean, msg: String)

        fun onError(msg: String)

        fun onMoreDataLoaded(list: List<NotifyUser>?)

    }

}
