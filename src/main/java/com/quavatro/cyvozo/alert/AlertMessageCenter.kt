/*
 * Turns server warning messages into blocking countdown dialogs and logs the user out when such a
 * dialog closes. start() must run first, on a thread with a Looper: it creates the Handler that
 * later posts dialog tasks, and it registers WarnMessageListener on the connection. An incoming
 * "s.warn" event is read entry by entry, and each entry whose "from" is "logout" becomes a
 * CountDownDialogTask that is posted to that handler. The dialog swallows every key and cannot be
 * cancelled, so its button is the only way out. Dismissing it runs LogoutOnDismissListener, which
 * logs out and opens account login.
 */
package com.quavatro.cyvozo.alert

import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.view.KeyEvent
import com.wellara.conn.ConnManager
import com.wellara.conn.core.message.ConnMessageListener
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogCountDownOneButton
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton
import com.quavatro.cyvozo.common.widget.activityholder.ActivityHolder
import com.quavatro.cyvozo.logger.IKLog
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService
import com.quavatro.cyvozo.mechanism.user.UserManager
import org.json.JSONObject

object AlertMessageCenter {

    /**
     * Stays null until start(), and while it is null showCountDownDialog posts nothing.
     */
    private var handler: Handler? = null

    fun start() {
        handler = Handler()

        ConnManager.getInstance().addMessageListener(WarnMessageListener)
    }

    fun showCountDownDialog(count: Int, content: String, onDismissListener: DialogInterface.OnDismissListener?) {
        // Posting moves dialog creation onto the handler's thread, so the dialog is built there
        // whatever thread the connection message came from.
        handler?.post(CountDownDialogTask(count, content, onDismissListener))
    }

    object WarnMessageListener : ConnMessageListener {
        override fun onMessage(json: JSONObject) {
            IKLog.debug("AlertMessageCenter get message $json")

            // When "b" or its "ev" is missing, ev is null and matches no branch, so the message is
            // only logged.
            val b = json.optJSONObject("b")
            val ev = b?.optString("ev")

            when (ev) {
                "s.warn" -> {
                    // A warning that arrives while no activity is current is dropped, not queued.
                    if (ActivityHolder.getActivity() != null) {
                        val ms = json.optJSONArray("ms")
                        val length = ms.length()
                        for (i in 0 until length) {
                            val content = ms.getJSONObject(i).getString("c")
                            val count = ms.getJSONObject(i).getInt("remaining_time")
                            // An entry without "from" gets "", which matches no case. For example,
                            // {"c":"…","remaining_time":5,"from":"logout"} shows a dialog counting
                            // 5 with that text.
                            val from = if (ms.getJSONObject(i).has("from")) {
                                ms.getJSONObject(i).getString("from")
                            } else {
                                ""
                            }

                            when (from) {
                                "logout" -> showCountDownDialog(count, content, LogoutOnDismissListener)
                            }
                        }
                    }
                }
            }
        }
    }


    object LogoutOnDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // Logout and login both run only if an activity is current when the dialog closes.
            ActivityHolder.getActivity()?.let {
                UserManager.getInstance().logout()

                ServiceCenter.resolve(LoginService::class.java).loginWithAccount(ActivityHolder.getActivity(), "SESSION_EXPIRE")
            }
        }
    }

    /**
     * Dismissing from the confirm button also fires the dialog's dismiss listener, so confirming
     * leads to the logout.
     */
    object ConfirmDismissListener : InkeDialogOneButton.OnConfirmListener {
        override fun onConfirm(dialog: Dialog) {
            dialog.dismiss()
        }
    }

    /**
     * Returning true consumes every key, including back, so the dialog cannot be closed by keys.
     */
    object ConsumeKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return true
        }
    }


    /**
     * Builds and shows one countdown dialog when run, and carries the count, text and dismiss
     * listener it was posted with.
     */
    private class CountDownDialogTask(
            private val count: Int,
            private val content: String,
            private val onDismissListener: DialogInterface.OnDismissListener?) : Runnable {

        override fun run() {
            // If no activity is current when this runs, nothing is shown and the dismiss listener
            // never fires.
            ActivityHolder.getActivity()?.let {
                val dialog = InkeDialogCountDownOneButton(it)
                dialog.setCountDownTimes(count)
                dialog.setBtnText("我知道了")
                dialog.setContent(content)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)

                dialog.setOnConfirmListener(ConfirmDismissListener)
                dialog.setOnDismissListener(onDismissListener)

                dialog.setOnKeyListener(ConsumeKeyListener)
                dialog.show()
            }

        }

    }
}
