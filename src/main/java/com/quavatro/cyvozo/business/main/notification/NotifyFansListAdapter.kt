/*
 * Recycler adapter that inflates notify_fans_item rows as LiveFollowHolder and binds each
 * NotifyUser from the base adapter's data by position. The switch listener reaches holders only
 * when they are created, so setOnItemSwitchListener must run before rows are first built; holders
 * created earlier keep the old listener.
 */
package com.quavatro.cyvozo.business.main.notification

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.main.notification.model.NotifyUser

/**
 * 粉丝通知列表
 */
class NotifyFansListAdapter(mContext: Context) : BaseRecyclerAdapter<NotifyUser>(mContext) {

    private var itemSwitchListener: SwitchListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as BaseRecycleViewHolder<NotifyUser>, position)
    }

    fun setOnItemSwitchListener(listener: SwitchListener?) {
        this.itemSwitchListener = listener
    }

    fun bindHolder(holder: BaseRecycleViewHolder<NotifyUser>, position: Int) {
        val list = data
        // Positions outside 0 until itemCount are skipped, so the holder keeps whatever it last
        // showed.
        if (position >= 0 && position < itemCount) {
            holder.bindData(list[position], position)
        }
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<NotifyUser> {
        return LiveFollowHolder(inflater.inflate(R.layout.notify_fans_item, parent, false), itemSwitchListener)
    }
}
