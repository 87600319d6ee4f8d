/*
 * A RecyclerView adapter that shows a user's verification entries as UserVerifySelectHolder rows
 * and reports row taps by position to a listener. It keeps a reference to the caller's list rather
 * than a copy, so changes to that list only appear after the caller triggers a notify call.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.business.user.account.ui.view.cell.UserVerifySelectHolder
import com.quavatro.cyvozo.common.plugin.model.UserModel

class UserVerifySelectAdapter(context: Context, verifyInfoArray: ArrayList<UserModel.VerifyInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    private val verifyArray = verifyInfoArray
    private var onItemClickListener: OnItemClickListener? = null


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder is the only place holders are made.
        bindHolder(holder as UserVerifySelectHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(group, viewType)
    }


    fun createHolder(parent: ViewGroup, viewType: Int): UserVerifySelectHolder {
        val view = layoutInflater.inflate(R.layout.cell_select_verify, parent, false)
        with(UserVerifySelectHolder(view)) {
            // The lambda reads onItemClickListener at tap time. A listener set after the rows
            // exist still receives taps, and taps are ignored while it is null.
            itemView.setOnClickListener {
                // adapterPosition reflects the row's current place in the list. It can be
                // RecyclerView.NO_POSITION (-1) while a removal is still pending layout.
                onItemClickListener?.onItemClick(adapterPosition)
            }
            return this
        }
    }

    fun setOnItemClickListener(itemClick: OnItemClickListener) {
        onItemClickListener = itemClick
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun getItemCount() = verifyArray.size

    fun bindHolder(holder: UserVerifySelectHolder, position: Int) {
        holder.bind(verifyArray.get(position))
    }


}
