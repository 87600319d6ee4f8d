/*
 * Binds one NotifyUser row: avatar, nickname, an "ID:" label and a toggle that shows on only when
 * the row's switch value is 1. The adapter supplies the switch listener when it constructs the
 * holder, and setMOnItemClickListener can replace it later. When the user flips the toggle, the
 * holder reports the row's position, its data and the new checked state to whichever listener is
 * current at that moment.
 */
package com.quavatro.cyvozo.business.main.notification

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.main.notification.model.NotifyUser

class LiveFollowHolder(itemView: View, onItemClickListener: SwitchListener?) : BaseRecycleViewHolder<NotifyUser>(itemView) {

    private val head = findViewById(R.id.notify_fans_item_head) as SimpleDraweeView?
    private val nameView = findViewById(R.id.notify_fans_item_name) as TextView?
    private val idView = findViewById(R.id.notify_fans_item_id) as TextView?
    private val switchButton = findViewById(R.id.notify_fans_item_switch) as ToggleButton?

    private var listener = onItemClickListener

    fun getSwitchListener(): SwitchListener? {
        return listener
    }

    fun setMOnItemClickListener(mOnItemClickListener: SwitchListener?) {
        this.listener = mOnItemClickListener
    }

    override fun bindData(data: NotifyUser?, position: Int) {
        val items = data
        head?.setImageURI(items?.user?.portrait)
        nameView?.text = items?.user?.nick
        idView?.text = "ID:${items?.user?.id}"
        // Clearing the old listener first stops a recycled holder from firing onSwitchChanged with
        // the previous row's position and data when isChecked is set below.
        switchButton?.setOnCheckedChangeListener(null)
        // Any switch value other than 1, including a null row, shows the toggle as off.
        switchButton?.isChecked = data?.switch == 1

        switchButton?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The listener is read when the click happens, so one set after binding is the one
                // notified.
                val listener = getSwitchListener()
                listener?.onSwitchChanged(position, data, isChecked)
            }
        })

    }
}
