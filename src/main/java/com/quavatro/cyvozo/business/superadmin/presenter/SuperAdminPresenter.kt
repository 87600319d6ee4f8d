/*
 * Asks SuperAdminModel for the super-admin status and reports it to an optional listener.
 * checkPermission subscribes to the Observable. On a successful response it passes whether isSuper
 * equals 1 to the listener set by setView, and when log_flag equals 1 it logs and posts message
 * 2104 through MessageDispatcher. Unsuccessful responses and errors are only logged.
 */
package com.quavatro.cyvozo.business.superadmin.presenter

import com.quavatro.cyvozo.business.superadmin.view.SuperAdminViewContract
import com.quavatro.cyvozo.business.superadmin.model.SuperAdmin
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminModel
import com.quavatro.cyvozo.logger.IKLog
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.Observable
import rx.functions.Action1

class SuperAdminPresenter {
    private var view: SuperAdminViewContract.SuperAdminListener? = null

    fun checkPermission() {
        val superAdmin: Observable<BeanResponse<SuperAdmin>> =
            SuperAdminModel.getSuperAdminPermission()
        superAdmin.subscribe({ beanResponse ->
            if (beanResponse.success) {
                // With no listener set, the result is dropped, so setView must be called before
                // the response arrives.
                view?.onSuperAdminResult(beanResponse.data.isSuper == 1)
                if (beanResponse.data.log_flag == 1) {
                    IKLog.info("NOTIFY_LOG_PUSH")
                    // Broadcast the log push request
                    MessageDispatcher.getInstance().postMessage(2104, 0, 0, null)
                }
            } else {
                IKLog.error("getSuperAdminPermission failed")
            }
        }, ThrowableLogAction)
    }


    /**
     * Shared error callback that logs the throwable with the same message used for an unsuccessful
     * response.
     */
    private object ThrowableLogAction : Action1<Throwable> {
        override fun call(throwable: Throwable?) {
            logError(throwable)
        }

        private fun logError(throwable: Throwable?) {
            IKLog.error(throwable, "getSuperAdminPermission failed")
        }

    }

    /**
     * Replaces any earlier listener and keeps a strong reference to it; null drops it.
     */
    fun setView(view: SuperAdminViewContract.SuperAdminListener?) {
        this.view = view
    }
}
