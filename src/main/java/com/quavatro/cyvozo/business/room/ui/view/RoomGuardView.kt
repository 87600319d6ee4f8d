/*
 * A clickable row for a live room that shows how many guards the room's creator has and, when
 * tapped, opens either a guard user list or a guard web page. The host passes in the room with
 * setData, and loadGuardStar fetches the initial count and the web link. While the view is
 * attached, GuardCountStats events from EventBus keep the count current. Call setData before a tap
 * can happen, because the dialogs and the URL read those fields as they stand.
 */
package com.quavatro.cyvozo.business.room.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.business.room.guard.dialog.GuardUserListDialog
import com.quavatro.cyvozo.business.room.guard.manager.GuardSwitchManager
import com.quavatro.cyvozo.business.room.guard.model.GuardCountStats
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager
import com.quavatro.cyvozo.business.user.privilege.guard.GuardWebDialog
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.cyvozo.mechanism.user.UserManager

import de.greenrobot.event.EventBus

class RoomGuardView : CustomBaseViewLinear, View.OnClickListener {

    /**
     * Filled by setData. Events are matched against createrId and it is sent as the publisher id,
     * with 0 standing in for the list dialog while it is unset.
     */
    private var createrId: Int? = null
    private var liveId: String? = null
    private var liveType: String? = null
    /**
     * Comes only from loadGuardStar. While it is null or empty, a tap with the switch closed does
     * nothing.
     */
    private var guardLink: String? = null
    private var guardCountView: TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.room_guard
    }

    override fun initViews() {
        guardCountView = findViewById<TextView>(R.id.txt_guard_count)
        setOnClickListener(this)
    }


    fun setData(creater_id: Int, live_id: String, livetype: String) {
        this.createrId = creater_id
        this.liveId = live_id
        this.liveType = livetype
    }

    /**
     * The filter drops failed responses and any missing level of nesting, so on such a response
     * the link and count stay as they were and the view's visibility is not touched.
     */
    fun loadGuardStar(creater_id: Int) {
        LiveNetManager.fetchGuardStar(creater_id)
                .filter { it.success && it.data != null && it.data.data != null && it.data.data.guard_star != null }
                .subscribe {
                    with(it.data.data.guard_star) {
                        guardLink = this.link
                        setGuardCount(this.count)
                    }
                }
    }


    /**
     * Making the view visible here means it is shown as soon as either the fetch or an event
     * supplies a count.
     */
    private fun setGuardCount(count: Int) {
        visibility = View.VISIBLE
        // A count of 0 or below shows the no-one text. For example, 5 shows "5" and 0 shows the
        // string resource.
        guardCountView?.text = if (count > 0) count.toString() else context.getResources().getString(R.string.cyvozo_guard_no_one)
    }

    override fun onClick(v: View?) {
        // Visitors go to login first, so neither dialog is shown until the user signs in.
        if (UserManager.getInstance().isVisitor) {
            ServiceCenter.get(LoginService::class.java).openLoginFrom(context, "LIVE_ROOM")
        } else if (!ClickUtils.isFastClick(this)) {
            // When the switch is open, the native list dialog wins even if a web link exists.
            if (GuardSwitchManager.getInstance().isSwitchOpen) {
                var mGuardListDialog = GuardUserListDialog(context)
                mGuardListDialog.bindRoom(createrId ?: 0, liveId)
                mGuardListDialog.setLiveSource(liveType, "live_guard")
                mGuardListDialog.show()
            } else if (!TextUtils.isEmpty(guardLink)) {
                val mDialog = GuardWebDialog(context)
                // No separator is inserted before "publisher=", so the stored link must already
                // end with "?" or "&" to form a valid query.
                mDialog.handleWebKitParam(WebKitParam(guardLink + "publisher=" + createrId + "&live_id=" + liveId))
                mDialog.show()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check stops a second registration if the view is attached again without
        // being detached.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


    /**
     * EventBus delivers to methods with this name on the main thread, so the TextView can be
     * updated here directly. Events about other creators are ignored.
     */
    fun onEventMainThread(event: GuardCountStats?) {
        if (event != null && event.creator == createrId) {
            setGuardCount(event.guardNum)
        }
    }

}
