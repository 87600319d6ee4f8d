/*
 * Header for the signed-in user's own page. It adds a tappable top area and sends clicks to the
 * profile, edit and relation-list pages, each behind a login check. registerListeners subscribes
 * the view to EventBus for PortraitHolder events and adds three MessageDispatcher listeners, which
 * reload the user, refresh the portrait, or upload a newly saved portrait. unregisterListeners
 * removes all of these, so the two calls should be paired. setCacheData can show counts from
 * SelfCenterCacheModel first, and server counts received by the base class are written back into
 * that cache through updateRelationNums.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.user.SelfCenterCacheHolder;
import com.quavatro.cyvozo.business.user.SelfCenterCacheModel;
import com.quavatro.cyvozo.business.user.account.ui.EditHomePageView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.http.FileUploader;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

/**
 * 头像+昵称
 */
public class MineHomeHeadView extends MineHomeHeadBaseView {
    private Context context;

    public MineHomeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The top area opens the profile just like the portrait, through the shared onClick.
        RelativeLayout view = (RelativeLayout) findViewById(R.id.top);
        view.setOnClickListener(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.new_mine_home_page_head;
    }


    @Override
    public void setData(final UserModel user, boolean hasLaHei) {
        super.setData(user, hasLaHei);
    }

    /**
     * 注册消息
     */
    @Override
    public void registerListeners() {
        super.registerListeners();

        // greenrobot EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MessageDispatcher.getInstance().addListener(1011, portraitUpdateListener);
        MessageDispatcher.getInstance().addListener(50103, userChangedListener);
        MessageDispatcher.getInstance().addListener(2070, portraitUploadListener);
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();

        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(1011, portraitUpdateListener);
        MessageDispatcher.getInstance().removeListener(50103, userChangedListener);
        MessageDispatcher.getInstance().removeListener(2070, portraitUploadListener);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name; only the
     * portrait URL changes, not the frame.
     */
    public void onEventMainThread(PortraitHolder info) {
        this.portraitView.setPortraitUrl(info.getPortraitUrl());
    }

    private MessageListener userChangedListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int userId, int result, Object dataobj) {
            // Redraws the header from the current user, whatever the message arguments hold.
            setData(UserManager.getInstance().getCurrentUser(), false);
        }
    };

    private MessageListener portraitUpdateListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int errorCode, int result, Object dataobj) {
            UserModel userInfo = UserManager.getInstance().getCurrentUser();
            // A zero code with a current user refreshes the portrait and frame; any other code, or
            // no current user, only shows a failure toast.
            if (errorCode == 0 && userInfo != null) {
                setPortrait(userInfo.getPortrait(), userInfo.head_frame_url);
            } else {
                ToastUtil.show(AppContexts.getString4(R.string.userhome_update_portrait_failed));
            }
        }
    };

    private MessageListener portraitUploadListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // Skips the upload when logged out or while the edit page is showing.
            if (!UserManager.getInstance().isLoggedIn())
                return;
            if (EditHomePageView.isShowing)
                return;

            // dataobj must be the saved file path as a String; dialog receives the path and is
            // passed to the uploader, and upload progress is ignored.
            String portraitSavePath = (String) dataobj;
            dialog.setPortraitSavePath(portraitSavePath);
            ImageUploader.ProgressListener pl = progress -> {};
            FileUploader.uploadFile(portraitSavePath, dialog, pl);
        }
    };

    /**
     * Shows cached counts, for example before refreshRelationNum returns; a null cache leaves the
     * counts unchanged.
     */
    public void setCacheData(SelfCenterCacheModel cacheModel) {
        if (cacheModel != null) {
            setFollowingNum(cacheModel.follow_num);
            setFansNum(cacheModel.fans_num);
        }
    }

    public void setIsLogin(boolean isLogin) {
        // Only the logged-out case changes anything here; the logged-in header is filled through
        // setData.
        if (!isLogin) {
            nickNameView.setText(AppContexts.getString4(R.string.userhome_please_login));
            // The logged-out state uses an empty portrait URL, no frame, no id and zero counts.
            setPortrait("", null);
            userIdView.setText("");
            setFansNum(0);
            setFollowingNum(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Drops null views and any click that ClickFilter treats as too quick.
        if (view == null || ClickFilter.isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.user_portrait:
            case R.id.top:
                openProfile();
                break;
            case R.id.ibtn_edit:
                // Each target needs a logged-in user, and requireLogin decides whether to go on.
                if (UserManager.getInstance().requireLogin(getContext())) {
                    DMGT.showEditProfile(getContext(), "", "uc");
                }
                break;
            case R.id.btn_followings:
                //关注
                if (UserManager.getInstance().requireLogin(getContext())) {
                    // Both relation lists use the same route and differ only in the type string.
                    DMGT.showRelationList(view.getContext(), "uc", "follow_type");
                }
                break;
            case R.id.btn_fans:
                //粉丝
                if (UserManager.getInstance().requireLogin(getContext())) {
                    DMGT.showRelationList(view.getContext(), "uc", "fans_type");
                }
                break;
        }
    }

    private void openProfile() {
        if (UserManager.getInstance().requireLogin(getContext())) {
            // Needs both a login and a stored user, whose id chooses the page to open.
            if (user != null) {
                DMGT.showUserHome(getContext(), user.id, "uc");
            }
        }
    }

    @Override
    protected void updateRelationNums(int num_followings, int num_followers) {
        // Keeps the cache in step with the server counts so a later setCacheData shows them;
        // nothing is written when no cache exists.
        SelfCenterCacheModel cacheModel = SelfCenterCacheHolder.getInstance().getCacheModel();
        if (null != cacheModel) {
            cacheModel.follow_num = num_followings;
            cacheModel.fans_num = num_followers;
        }
    }
}
