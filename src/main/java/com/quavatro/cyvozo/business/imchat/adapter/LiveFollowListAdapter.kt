/*
 * Shows at most itemLimit users from the adapter's data. When totalCount exceeds the limit, the
 * last visible slot becomes view type 1, and its user's nick is overwritten with a count. Both
 * setters should run before binding, since itemLimit starts at 0 and getItemCount then returns 0.
 */
package com.quavatro.cyvozo.business.imchat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity.User

class LiveFollowListAdapter(context: Context) : BaseRecyclerAdapter<User>(context) {

    private var itemLimit: Int = 0
    private var totalCount: Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseRecycleViewHolder<User>, position)
    }

    fun setItemLimit(limit: Int) {
        itemLimit = limit
    }

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    override fun getItemCount(): Int {
        // For example, 12 items with a limit of 5 show 5.
        return if (super.getItemCount() > itemLimit) itemLimit else super.getItemCount()
    }

    fun bindItem(holder: BaseRecycleViewHolder<User>, position: Int) {
        val list = getData()
        if (position >= 0 && position < itemCount) {
            val data = list.get(position)
            // 最后一项显示剩余的数量
            if (position == itemLimit-1 && totalCount > itemLimit) {
                // With itemLimit 5 and totalCount 12, position 4 gets "8": the 7 hidden users plus
                // the one this tile covers. This overwrites the data item's own nick.
                data.user.nick = (totalCount - itemLimit + 1).toString()
            }

            holder.bindData(data, position)
        }
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder<User> {
        val view = inflater.inflate(R.layout.live_follow_item, parent, false)
        return LiveFollowHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // Uses the same test as bindItem, so the count text and the "more" layout always land on
        // the same slot.
        return if (position == itemLimit-1 && totalCount > itemLimit) 1 else 0
    }


}
