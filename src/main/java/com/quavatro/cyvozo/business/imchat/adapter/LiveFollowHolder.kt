/*
 * Binds one followed user into the live-follow strip, showing portrait, nick and live badge. The
 * adapter's view type picks the mode. Type 1 makes the cell a "more" tile: its mask shows the
 * nick, which LiveFollowListAdapter has replaced with a count, and tapping it opens the
 * relationship screen. Any other type opens that user's live room on tap.
 */
package com.quavatro.cyvozo.business.imchat.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity.User
import com.quavatro.cyvozo.common.plugin.model.FromRegistry
import com.quavatro.cyvozo.mechanism.image.ImageLoader
import com.quavatro.cyvozo.mechanism.route.DMGT

class LiveFollowHolder(itemView: View) : BaseRecycleViewHolder<User>(itemView) {

    companion object {

        /**
         * One shared listener for every "more" tile, so rebinding creates nothing new. It forces v
         * non-null.
         */
        object FollowClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                DMGT.openUserRelationship(v!!.context, "live_follow", "follow_type")
            }

        }

    }

    /**
     * Each lookup is cast as nullable, so every use below goes through ?. and a missing view is
     * skipped.
     */
    private val headView = findView(R.id.live_follow_item_head) as SimpleDraweeView?
    private val liveFlagView = findView(R.id.live_follow_item_live_flag) as SimpleDraweeView?
    private val nameView = findView(R.id.live_follow_item_name) as TextView?
    private val headMaskView = findView(R.id.live_follow_item_head_mask) as TextView?
    private val circleView = findView(R.id.live_follow_item_circle) as ImageView?

    override fun bindData(data: User?, position: Int) {
        headView?.setImageURI(data?.user?.portrait)
        nameView?.text = data?.user?.nick
        ImageLoader.showDrawable(liveFlagView, R.drawable.user_relationship_live, true)

        // Both branches set mask visibility, click listener, circle image and badge visibility. A
        // recycled holder may switch modes, and anything left unset would keep its old state.
        if (itemViewType == 1) {
            headMaskView?.visibility = View.VISIBLE
            headMaskView?.text = data?.user?.nick
            nameView?.text = "更多"

            itemView.setOnClickListener(FollowClickListener)
            circleView?.setImageResource(R.drawable.live_follow_item_circle_more)
            liveFlagView?.visibility = View.INVISIBLE
        } else {
            headMaskView?.visibility = View.INVISIBLE

            itemView.setOnClickListener {
                // The user id is forced with !!, so the tap needs a non-null user and id.
                DMGT.gotoLiveRoom(context, data?.liveInfo,
                        FromRegistry.privatemsg,
                        data?.user?.id!!)
            }
            circleView?.setImageResource(R.drawable.live_follow_item_circle)
            liveFlagView?.visibility = View.VISIBLE
        }

    }


}
