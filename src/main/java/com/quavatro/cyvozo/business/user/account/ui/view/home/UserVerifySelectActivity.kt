/*
 * Lets the user pick one verification entry from a list passed in the launching intent and save it
 * as the active one. readIntentData copies the serialized list, and initViews shows it in a
 * RecyclerView with a save action only when the list is not empty. Item clicks go through
 * markSelected, which records the chosen id and reason, and the save action calls submitSelection.
 * A successful request may write the choice into the cached current user, then shows a dialog
 * whose confirm closes the screen. One request subscription is kept; it is cancelled before a new
 * request and on destroy.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.base.utils.ResourceUtils
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils
import com.quavatro.cyvozo.business.user.account.model.manager.UserVerifyNetManager
import com.quavatro.cyvozo.business.user.account.ui.adapter.UserVerifySelectAdapter
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.plugin.model.UserModel
import com.quavatro.cyvozo.common.widget.base.HorizontalSwipeBackActivity
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.http.response.ObjectResponse
import rx.Subscription
import rx.functions.Action1

class UserVerifySelectActivity : HorizontalSwipeBackActivity() {

    /**
     * Copy of the intent's list, or null when the extra is absent; markSelected changes its items'
     * is_selected flags in place, and updateLocalUser hands this same list to the user.
     */
    private var verifyList: ArrayList<UserModel.VerifyInfo>? = null
    private var fromSource: String? = null
    /**
     * 0 means nothing has been picked yet, and submitSelection ignores saves while it is 0, so an
     * item whose id is 0 can never be submitted.
     */
    private var selectedVerifyId = 0
    private var selectedReason: String? = null
    /**
     * Assigned only in initViews when the list has entries; markSelected depends on clicks coming
     * only from this adapter.
     */
    private lateinit var userVerifySelectAdapter: UserVerifySelectAdapter
    private var subscription: Subscription? = null

    override fun readIntentData() {
        // The extra is read as a raw list and each element is cast; null elements are skipped by
        // the safe cast, but an element of another type throws ClassCastException.
        val tempInfoArray = (this.intent.getSerializableExtra("data") as ArrayList<*>?)

        if (tempInfoArray != null) {
            verifyList = ArrayList()
            tempInfoArray.forEach {
                (it as UserModel.VerifyInfo?)?.let { verifyInfo -> verifyList!!.add(verifyInfo) }
            }
        }

        // Compared with "uc_edit" in submitSelection to decide whether the cached user is updated.
        fromSource = this.intent.getStringExtra("from")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this@UserVerifySelectActivity.initViews()
    }

    private fun initViews() {
        setContentView(R.layout.activity_select_verify)

        val titleBar = findViewById(R.id.title_bar) as GlobalTitleBar
        titleBar.setStyle(5)
        titleBar.setTitle(ResourceUtils.getString(R.string.my_verify))
        titleBar.setOnCancelClick(object : GlobalTitleBar.OnCancelClickListener {
            override fun onClick() {
                finish()
            }
        })

        // When CollectionUtils reports the list empty, the screen shows only the title bar, with
        // no save action and no adapter.
        if (!CollectionUtils.isEmpty(verifyList)) {
            titleBar.setSubTitle(ResourceUtils.getString(R.string.global_save))
            titleBar.setSubTitleStyle(this, R.style.user_verify_sub_title)
            titleBar.setOnSubTitleClick(object : GlobalTitleBar.OnSubTitleClickListener {
                override fun onClick() {
                    submitSelection()
                }
            })

            val verifyListView = findViewById(R.id.verity_list) as RecyclerView
            verifyListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

            userVerifySelectAdapter = UserVerifySelectAdapter(this, verifyList!!)
            userVerifySelectAdapter.setOnItemClickListener(object : UserVerifySelectAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    markSelected(position)
                }
            })
            verifyListView.adapter = userVerifySelectAdapter
        }
    }

    /**
     * Keeps a single selection: every item is cleared except the one at position. For example,
     * clicking position 2 in a list of 4 marks only item 2 and copies its id and reason. The whole
     * list is then redrawn.
     */
    private fun markSelected(position: Int) {
        verifyList?.let { list ->
            list.forEachIndexed { index, item ->
                if (index == position) {
                    item.is_selected = true
                    selectedVerifyId = item.id
                    selectedReason = item.reason
                } else {
                    item.is_selected = false
                }
            }
        }

        userVerifySelectAdapter.notifyDataSetChanged()
    }

    private fun submitSelection() {
        if (selectedVerifyId == 0) {
            return
        }

        // Cancels any request still running so that only the latest save's result reaches the
        // callback.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }

        subscription = UserVerifyNetManager.reqSelectVerifyIcon(selectedVerifyId).subscribe(object : Action1<Any> {
            override fun call(t: Any?) {
                // The callback assumes the manager emits ObjectResponse<BaseModel>.
                val response = t as ObjectResponse<BaseModel>

                if (response.isSuccess) {
                    // The cache is patched only when the screen was opened from "uc_edit", and
                    // this happens before the dialog, so it is done even if the user never taps
                    // confirm.
                    if (TextUtils.equals(fromSource, "uc_edit")) {
                        updateLocalUser()
                    }
                    TipDialogs.showTipNoTitle(this@UserVerifySelectActivity, "认证切换成功", "知道了", FinishOnConfirmListener(this@UserVerifySelectActivity))
                } else {
                    // An errorCode of -1 shows a fixed failure text instead of the server's
                    // errorMessage.
                    ToastUtils.show(if ((response.errorCode == -1)) "认证切换失败" else response.errorMessage)
                }
            }
        })
    }

    /**
     * Copies the selected id, the reason and the modified list into the current user, saves it
     * through updateUser, then dispatches an event. Nothing happens when there is no current user.
     */
    private fun updateLocalUser() {
        val userInfo = UserManager.getInstance().currentUser

        if (userInfo != null) {
            userInfo.rank_veri = selectedVerifyId
            userInfo.veri_info = selectedReason
            userInfo.verify_list = verifyList

            UserManager.getInstance().updateUser(userInfo)

            MessageDispatcher.getInstance().dispatch(50103, 0, 0, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the callback so it cannot show a dialog or toast on a destroyed activity.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    companion object
}
