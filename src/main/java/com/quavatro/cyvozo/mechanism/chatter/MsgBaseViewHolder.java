/*
 * Base holder for public chat rows. The constructor calls the subclass's initViews, and onClick
 * and bindData do nothing here, so subclasses override what they need. It also gives subclasses
 * two helpers: one resolves colors against the application context, the other picks a name color
 * from the sender's gender.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public abstract class MsgBaseViewHolder extends BaseRecycleViewHolder<PublicMessage> implements View.OnClickListener {

    /**
     * Field initializers run after super(itemView) but before the constructor body, so both colors
     * are already set when initViews runs.
     */
    protected int defaultNameColor = getColor(R.color.room_public_chat_msg_color_5);
    protected int maleNameColor = getColor(R.color.room_public_chat_msg_color_4);

    public MsgBaseViewHolder(View itemView) {
        super(itemView);
        this.initViews();
    }

    protected abstract void initViews();

    @Override
    public void onClick(View v) {

    }

    @ColorInt
    protected static int getColor(@ColorRes int res) {
        return ContextCompat.getColor(AppContexts.getAppContext(), res);
    }

    @Override
    public void bindData(PublicMessage item, int position) {
    }

    @ColorInt
    protected int getNameColor(UserModel userModel) {
        if (null != userModel) {
            // Gender 1 takes maleNameColor; any other value takes defaultNameColor.
            return userModel.gender == 1 ? maleNameColor : defaultNameColor;
        }
        // A null user gets 0, which as a color int is fully transparent.
        return 0;
    }

    protected boolean isCurrentUser(UserModel userModel) {
        // Compares the user id with UserManager's current uid; a null user is never the current
        // one.
        return (userModel != null && userModel.id == UserManager.getInstance().getUid());
    }
}
