/*
 * Base header for a user home page. initViews finds the portrait, nickname, id, verify-tag,
 * followings and fans views; setData and setPreData fill them from a UserModel; refreshRelationNum
 * reloads the two counts from the server. The counts arrive in relationListener, which sets both
 * count views and then passes the numbers to updateRelationNums. That method is an empty hook
 * here, like registerListeners, unregisterListeners and onPageShow, and is left for subclasses to
 * override. Every setter writes to views found in initViews, so that method must have run before
 * any setter is called.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.portrait.PortraitUploader;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.math.BigDecimal;

public abstract class MineHomeHeadBaseView extends CustomBaseViewRelative implements View.OnClickListener {
    public UserHeadView portraitView;
    protected TextView nickNameView;
    private RelativeLayout editButton;
    protected TextView userIdView;
    protected View followingsButton;
    protected TextView followingsNumView;
    protected View fansButton;
    protected TextView fansNumView;
    protected PortraitUploader dialog;
    protected UserModel user;
    private LinearLayout flowLayout;

    /**
     * Failures are ignored, leaving the counts shown before.
     */
    protected HttpCallback<BeanResponse<UserNumrelationsModel>> relationListener = new HttpCallback() {

        @Override
        public void onSuccess(final BaseHttpResponse response) {
            BeanResponse<UserNumrelationsModel> rsp = (BeanResponse<UserNumrelationsModel>) response;
            handleRelationResponse(rsp);
        }

        // Shows both counts, then hands them to updateRelationNums; a response without data
        // changes nothing.
        public void handleRelationResponse(final BeanResponse<UserNumrelationsModel> rsp) {
            UserNumrelationsModel model = rsp.getData();
            if (model != null) {
                setFollowingNum(model.num_followings);
                setFansNum(model.num_followers);
                updateRelationNums(model.num_followings, model.num_followers);
            }
        }

        @Override
        public void onFail(int code, String msg) {
        }
    };

    public MineHomeHeadBaseView(Context context) {
        super(context);
    }

    public MineHomeHeadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {

        View home_head_container = findViewById(R.id.home_head_container);
        home_head_container.setBackgroundColor(getResources().getColor(R.color.inke_color_12));

        //头像
        portraitView = (UserHeadView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);

        //昵称
        nickNameView = (TextView) findViewById(R.id.tv_username);
        //编辑资料
        editButton = (RelativeLayout) findViewById(R.id.ibtn_edit);
        editButton.setOnClickListener(this);

        // 用户号
        userIdView = (TextView) findViewById(R.id.tv_id);
        // Copies the numeric id, not good_id, and only once a user has been set.
        userIdView.setOnClickListener(v -> {

            if (user != null)
                UserViewHelper.copyIdToClipboard(getContext(), String.valueOf(user.id), true);
        });

        flowLayout = (LinearLayout) findViewById(R.id.flowlayout);

        //关注
        followingsButton = findViewById(R.id.btn_followings);
        followingsButton.setOnClickListener(this);
        followingsNumView = (TextView) findViewById(R.id.txt_followings);

        //粉丝
        fansButton = findViewById(R.id.btn_fans);
        fansButton.setOnClickListener(this);
        fansNumView = (TextView) findViewById(R.id.txt_fans);

        // Both count views share one bold italic face, loaded from the app assets through
        // TypefaceCache.
        Typeface boldItalicFont = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "Komet_Pro_Heavy_Italic.otf");
        followingsNumView.setTypeface(boldItalicFont);
        fansNumView.setTypeface(boldItalicFont);

        dialog = new PortraitUploader(getContext(), false);
    }

    /**
     * 注册消息
     */
    public void registerListeners() {
    }

    public void unregisterListeners() {
    }


    /**
     * Fills the portrait, nickname, id text and verify tags; a null model leaves the views
     * untouched.
     */
    public void setPreData(UserModel userModel) {
        if (userModel != null) {
            setPortrait(userModel.getPortrait(), userModel.head_frame_url);
            setNickName(userModel.nick);
            setUserId(userModel);
            UserViewHelper.setVerifyTags(userModel.getSelectedVerifyList(), flowLayout, userModel.level, userModel.gender);
        }
    }

    /**
     * Stores the user for the id-copy click and for subclasses, then fills the views; a null user
     * is stored but leaves the views as they were.
     */
    public void setData(final UserModel user, boolean hasLaHei) {
        this.user = user;
        if (user != null) {
            setPreData(user);
        }
    }

    /**
     * An empty or null name keeps the previous text.
     */
    protected void setNickName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            nickNameView.setText(userName);
        }
    }

    protected void setFollowingNum(int num) {
        followingsNumView.setText(String.valueOf(num));
    }

    @SuppressLint("SetTextI18n")
    protected void setFansNum(int num) {
        // Counts above 100000 are shown in units of ten thousand with one decimal, rounded half
        // up: 123456 gives 12.3 and 150000 gives 15.0 before the unit, while 100000 and below show
        // the plain number.
        if (num > 100000) {
            float f = num / 10000f;
            double newF = new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            fansNumView.setText(newF + AppContexts.getString4(R.string.unit_wan));
        } else {
            fansNumView.setText(String.valueOf(num));
        }
    }

    public void setPortrait(String portrait, String portraitFrame) {
        // Requests a 100 by 100 square scaled image through the small image cache, then sets the
        // frame separately.
        String url = ImageUrlBuilder.buildSquareScaleUrl(portrait, 100, 100);
        portraitView.setPortraitUrl(url, ImageRequest.CacheChoice.SMALL);
        portraitView.setPortraitFrameUrl(portraitFrame);

    }

    public void refreshRelationNum() {
        // Runs only for a logged-in user, and always asks for the current uid rather than the
        // displayed user's id.
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfoCtrl.getRelationNum(relationListener, UserManager.getInstance().getUid()).subscribe();
        }
    }

    protected void updateRelationNums(int num_followings, int num_followers) {
    }

    public void onPageShow() {

    }

    private void setUserId(UserModel user) {
        if (user != null) {
            // Prefers good_id when it is non-empty, otherwise the numeric id, and shows it after a
            // fixed label.
            String s = !TextUtils.isEmpty(user.good_id) ? user.good_id : user.id + "";
            userIdView.setText("声泉号:" + s + " ");
        }
    }
}
