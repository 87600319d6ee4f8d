/*
 * Holds at most one Activity through a weak reference. clearActivity drops it only when passed the
 * activity currently held, so clearing a replaced activity leaves the newer one intact.
 */
package com.quavatro.cyvozo.common.widget.activityholder

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityHolder {
    private var activityRef: WeakReference<Activity?>? = null

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun getActivity(): Activity? {
        return activityRef?.get()
    }

    fun clearActivity(activity: Activity) {
        val curActivity = activityRef?.get()
        if (curActivity == activity) {
            activityRef?.clear()
            activityRef = null
        }
    }
}
