/*
 * Declares the callback through which FollowPresenter reports either a loaded relationship entity
 * or a failure message.
 */
package com.quavatro.cyvozo.business.imchat

import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity

interface FollowView {

    interface FollowCallback {

        fun onListLoaded(entity: UserRelationshipEntity)

        fun onLoadFailed(message: String)
    }

}
