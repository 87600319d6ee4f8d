/*
 * Title bar of a user's home page with back, title, more and super-admin buttons, built from its
 * layout by the base view. setUser must be called with a user before either look method, because
 * setDefaultStatus and setBgAlpha compare user.id with the logged-in uid to show an edit icon on
 * one's own page. setDefaultStatus hides the title, while setBgAlpha shows it with dark icons over
 * a white background of the given alpha. titleTop records the title's top once, after the first
 * layout.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class UserHomeTitleView extends CustomBaseViewRelative {
    private RelativeLayout rootLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    /**
     * Stays 0 until the first global layout has run.
     */
    public int titleTop = 0;
    private UserModel user;
    private TextView managerUserView;

    public UserHomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_userhome_title;
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rel);
        backButton = (ImageView) findViewById(R.id.userhome_back);
        titleText = (TextView) findViewById(R.id.userhome_title);
        moreButton = (ImageView) findViewById(R.id.iv_home_page_more);

        // The listener stays registered and fires on every layout, but the flag lets only the
        // first call store the top.
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // onGlobalLayout这个方法会在以下情况执行
            // 1.初始加载后,所有控件的绘制
            // 2.每当可见状态改变(如隐藏,显示),从而有大小变化
            // 3.当前可见控件的属性发生变化时(如点击事件导致字体颜色或大小发生变化)
            boolean initialized = false;

            @Override
            public void onGlobalLayout() {
                if (!initialized) {
                    titleTop = titleText.getTop();
                    initialized = true;
                }
            }
        });

        managerUserView = (TextView) findViewById(R.id.super_admin_mgr_user);
    }

    public void setTitle(String t) {
        titleText.setText(t);
    }

    /**
     * Only the back button gets this listener; the more button is set through setMoreOnClick.
     */
    public void setBtnsOnClickListener(OnClickListener l) {
        backButton.setOnClickListener(l);
    }

    public void setDefaultStatus() {
        backButton.setImageResource(R.drawable.home_page_back);
        moreButton.setImageResource(R.drawable.home_page_more);
        titleText.setVisibility(View.GONE);
        if (user.id == UserManager.getInstance().getUid()) {
            moreButton.setImageResource(R.drawable.home_page_edit_new);
        } else {
            moreButton.setImageResource(R.drawable.home_page_more);
        }
    }

    /**
     * alpha applies to the white background drawable, whose range is 0 to 255: 0 leaves it clear
     * and 255 makes it fully white. The title and icons switch to their dark forms at any value.
     */
    public void setBgAlpha(int alpha) {
        titleText.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.user_ino_title_back);
        moreButton.setImageResource(R.drawable.user_ino_title_more);
        titleText.setTextColor(getResources().getColor(R.color.base_ft_color_31));
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        rootLayout.getBackground().setAlpha(alpha);
        if (user.id == UserManager.getInstance().getUid()) {
            moreButton.setImageResource(R.drawable.home_ino_page_edit_new);
        } else {
            moreButton.setImageResource(R.drawable.user_ino_title_more);
        }
    }

    public void setShareOnClick(OnClickListener l) {
    }

    public void setMoreOnClick(OnClickListener l) {
        moreButton.setOnClickListener(l);
    }

    public void setManagerUserClickListener(OnClickListener l) {
        managerUserView.setOnClickListener(l);
    }

    /**
     * 设置超级管理员是否可见
     *
     * @param isShow
     */
    public void setManagerUserShow(boolean isShow) {
        managerUserView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setUser(UserModel user) {
        // A null user is ignored, and any user set before is kept.
        if (user != null) {
            this.user = user;
            setAdminBg(user);
        }
    }

    /**
     * 设置超级管理员设置框背景 <br>
     * <li>女性与男性背景框不同
     */
    private void setAdminBg(UserModel user) {
        if (user != null) {
            // Gender 1 gets the blue frame, and every other value gets the pink one.
            managerUserView.setBackgroundResource(user.gender == 1 ? R.drawable.shape_blue_round_rectangle : R.drawable.shape_pink_round_rectangle);
        }
    }
}
