/*
 * Bottom bar of a user's home page, with follow and chat buttons, inflated from its layout by
 * every constructor. The host sets a click action for each button and redraws the follow button's
 * text, colour, icon and background from the two relation flags. It also shows or hides the whole
 * bar depending on whose page it is.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;

import rx.functions.Action0;

public class UserFooterView extends FrameLayout {

    public UserFooterView(Context context) {
        super(context);
        initViews();
    }

    public UserFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private View contentView;
    private View followContainer;
    private ImageView followIcon;
    private TextView followText;

    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.home_page_foot_bar_profile, null);
        addView(contentView);

        followContainer = contentView.findViewById(R.id.ll_home_page_follow_container);
        followIcon = (ImageView) contentView.findViewById(R.id.iv_home_page_follow);
        followText = (TextView) contentView.findViewById(R.id.tv_home_page_follow);
    }

    public void setOnClickFollowListener(Action0 action0) {
        followContainer.setOnClickListener(v -> action0.call());
    }

    public void setOnClickChatListener(Action0 action0) {
        // Looked up on each call rather than kept in a field, and it is found because the inflated
        // content is a child of this frame.
        View mChatView = findViewById(R.id.ll_home_page_chat_container);
        mChatView.setOnClickListener(v -> action0.call());
    }

    /**
     * The final look comes from three cases. Following and followed back shows the mutual text and
     * the relate icon. Following only shows the followed text and the unfollow icon. Not following
     * shows the follow text, icon and add background whatever isBeFollow is. Both following cases
     * share one text colour and one background.
     */
    public void setUserHomeTextByRelation(boolean isFollowing, boolean isBeFollow) {
        String following = AppContexts.getString4(R.string.userhome_already_followed);
        String unfollowing = AppContexts.getString4(R.string.userhome_follows_num_default);
        followText.setText(isFollowing ? following : unfollowing);
        if (isFollowing) {
            if (isBeFollow) {
                // The text for a mutual follow is set here as a literal, not taken from the string
                // resources.
                followText.setText("互相关注");
            } else {
                followText.setText(following);
            }
            followText.setTextColor(AppContexts.getApplication().getResources().getColor(R.color.inke_color_127));
        } else {
            followText.setText(unfollowing);
            followText.setTextColor(AppContexts.getApplication().getResources().getColor(R.color.inke_color_960));
        }
        if (isFollowing) {
            if (isBeFollow) {
                followIcon.setImageResource(R.drawable.icon_relate);
            } else {
                followIcon.setImageResource(R.drawable.user_info_unfollow);
            }
            followContainer.setBackgroundResource(R.drawable.user_msg_bg);
        } else {
            // 加关注
            followIcon.setImageResource(R.drawable.user_info_follow);
            followContainer.setBackgroundResource(R.drawable.user_add_bg);
        }
    }

    public void setVisibilityByRole(int position, boolean isSelf) {
        // On the user's own page the bar is hidden whatever position is, and on anyone else's page
        // it is shown.
        if (isSelf) {
            if (position == 1) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.GONE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
