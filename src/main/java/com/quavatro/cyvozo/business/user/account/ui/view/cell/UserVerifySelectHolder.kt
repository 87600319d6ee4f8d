/*
 * Fills one selection row from a VerifyInfo: the icon is looked up by its id, the reason becomes
 * the title and the expiry text the description. A mark shows when the entry is the selected one.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.helper.CommonUtils
import com.quavatro.cyvozo.common.plugin.model.UserModel

class UserVerifySelectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val iconView = itemView.findViewById(R.id.verify_icon) as SimpleDraweeView
    private var titleView = itemView.findViewById(R.id.verify_title) as TextView
    private var descView = itemView.findViewById(R.id.verify_desc) as TextView
    private var selectedView = itemView.findViewById(R.id.verify_selected) as ImageView

    fun bind(verifyInfo: UserModel.VerifyInfo) {
        CommonUtils.setUserVerifiedIcon(iconView, verifyInfo.id)
        // The icon is made visible on every bind, so a recycled row always shows its icon.
        iconView.visibility = View.VISIBLE
        titleView.text = verifyInfo.reason
        descView.text = verifyInfo.expire_at_str
        // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows share
        // one layout width.
        selectedView.visibility = if (verifyInfo.is_selected) View.VISIBLE else View.INVISIBLE
    }


}
