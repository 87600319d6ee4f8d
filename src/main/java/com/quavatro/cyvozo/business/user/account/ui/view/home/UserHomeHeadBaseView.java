/*
 * Builds the header of a user's profile page: once the layout is inflated it looks up the child
 * views and forces the portrait area into a screen-wide square. It then fills in the name, id,
 * gender, level, privilege icon and photo banner from a UserModel. setData stores the user, runs
 * setPreData, and starts async requests for rank and, when the user is not the logged-in one, a
 * related room. loadRelationNum fetches following and follower counts through relationListener,
 * and every Rx subscription goes into the shared subscriptions field. Subclasses supply the
 * follow-count display, the change callbacks and onClick; setUserHomePageView hands the header
 * views to the page's background view.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.view.widget.InkeNumberTextView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.upload.PortraitUploader;
import com.quavatro.cyvozo.business.user.account.ui.view.BeautifulNumberView;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.business.user.entity.UserRankResultModel;
import com.quavatro.cyvozo.business.user.format.CountTextFormatter;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.room.view.UserRelationRoomView;
import com.quavatro.cyvozo.user.room.presenter.UserRelationRoomPresenter;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 用户个人页 头部
 */

public abstract class UserHomeHeadBaseView extends CustomBaseViewRelative implements View.OnClickListener, UserRelationRoomView {
    public View headContainer;
    public RelativeLayout portraitContainer;
    public FrameLayout portraitReal;
    /**
     * Collects the rank and relation-count subscriptions started by setData and loadRelationNum,
     * so whoever owns this view can cancel them together.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set by setPreData: true only when a UserManager instance exists and its uid equals the shown
     * user's id.
     */
    public boolean isSelf = false;
    protected SimpleDraweeView avatarView;
    protected TextView extraView;
    protected UserModel currentUser;
    protected PortraitUploader helper;
    protected InkeNumberTextView userIdView;
    protected View verifyContainer;
    protected TextView verifyReasonView;
    protected RelativeLayout zoomContainer;
    protected RelativeLayout bannerContainer;
    protected ImageView bgImage;
    protected BeautifulNumberView numberView;
    protected SimpleDraweeView userTypeView;
    protected TextView nameView;
    protected ImageView genderView;
    protected View btnFans;
    protected TextView tvFans;
    protected View btnFollowings;
    protected TextView tvFollowings;
    protected UserHomePageView homePageView;
    private UserPullZoomRecyclerView recyclerView;
    private UserRelationRoomPresenter roomHelper;
    private ImageView levelView;
    private ImageView dignitariesView;
    private UserBannerView bannerView;
    /**
     * On success, followings are written as plain digits and followers through CountTextFormatter.
     * Both raw counts are then passed to the subclass through setFollowCounts. Null data or a
     * failure leaves the shown counts unchanged.
     */
    protected HttpCallback<BeanResponse<UserNumrelationsModel>> relationListener = new HttpCallback<BeanResponse<UserNumrelationsModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserNumrelationsModel> rsp) {
            UserNumrelationsModel result = rsp.getData();
            if (result != null) {
                setFollowingNum(result.num_followings);// 关注数
                setNumberText(result.num_followers, tvFans);// 粉丝数

                setFollowCounts(result.num_followings, result.num_followers);
            }
        }

        @Override
        public void onFail(int code, String msg) {

        }
    };
    private Action1<BeanResponse<UserRankResultModel>> rankListener = new Action1<BeanResponse<UserRankResultModel>>() {
        @Override
        public void call(BeanResponse<UserRankResultModel> response) {
            // A null response or one with success false goes to onError, which does nothing, so
            // the level icon keeps whatever setData drew.
            if (response != null && response.success) {
                onResult(response);
            } else {
                onError(response);
            }
        }

        private void onResult(BeanResponse<UserRankResultModel> userInfo) {
            UserRankResultModel result = userInfo.getData();
            // The level icon is redrawn only when rank data is present and dm_error is 0; any
            // other value is ignored.
            if (result != null && result.rank != null && result.dm_error == 0) {
                // The gender passed here is that of currentUser, the displayed user; with no
                // current user nothing changes.
                UserModel user = currentUser;
                if (user != null) {
                    Logger.debug("userInfoListener:onResult:user:" + user);
                    CommonUtils.hideLevelIcon(levelView, result.rank.level, user.gender);
                }
            }
        }

        private void onError(BeanResponse<UserRankResultModel> userInfo) {

        }
    };

    public UserHomeHeadBaseView(Context context) {
        super(context);
    }

    public UserHomeHeadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is read only inside setUserHomePageView, so it must be set before that call or bgView
     * receives null.
     */
    public void setRecyclerview(UserPullZoomRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Looks up the views shared by all headers and creates the portrait uploader. It then sizes
     * the portrait container and calls initViews last, so subclass overrides run after the base
     * fields exist.
     */
    @Override
    protected void initViews2() {

        this.portraitReal = (FrameLayout) findViewById(R.id.user_portrait_real);
        this.portraitContainer = (RelativeLayout) findViewById(R.id.user_portrait_container);
        this.headContainer = findViewById(R.id.home_head_container);

        numberView = (BeautifulNumberView) findViewById(R.id.beautiful_num_view);
        userTypeView = (SimpleDraweeView) findViewById(R.id.img_user_type);
        nameView = (TextView) findViewById(R.id.tv_user_head_name);
        genderView = (ImageView) findViewById(R.id.img_gender);

        levelView = (ImageView) findViewById(R.id.img_my_level);
        dignitariesView = (ImageView) findViewById(R.id.img_my_dignitaries);

        verifyContainer = findViewById(R.id.verify_container);
        verifyReasonView = (TextView) findViewById(R.id.txt_verify_reason);
        userIdView = (InkeNumberTextView) findViewById(R.id.txt_userid);

        this.helper = new PortraitUploader(getContext(), false);
        ViewGroup.LayoutParams lp = this.portraitContainer.getLayoutParams();
        // Both width and height come from the screen width, so on a 1080px-wide screen the
        // container becomes 1080x1080.
        int wi = DensityUtils.getScreenWidth(getContext());

        // square portrait area, as wide as the screen
        if (lp == null) {
            // This only supplies params when the layout gave none; the width and height are
            // assigned again just below in either case.
            lp = new ViewGroup.LayoutParams(wi, DensityUtils.getScreenWidth(getContext()));
        }
        lp.width = wi;
        lp.height = DensityUtils.getScreenWidth(getContext());
        this.portraitContainer.setLayoutParams(lp);


        initViews();

    }

    /**
     * Subclasses may override this to find more views. btn_followings, txt_followings, btn_fans
     * and txt_fans must exist in the layout, because the typeface is set without a null check.
     */
    protected void initViews() {
        btnFollowings = findViewById(R.id.btn_followings);
        tvFollowings = (TextView) findViewById(R.id.txt_followings);
        btnFans = findViewById(R.id.btn_fans);
        tvFans = (TextView) findViewById(R.id.txt_fans);

        Typeface bold = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
        tvFollowings.setTypeface(bold);
        tvFans.setTypeface(bold);

    }

    /**
     * A null user or id 0 returns at once, leaving isSelf and all views as they were.
     */
    public void setPreData(UserModel user) {

        if (user == null || user.id == 0) {
            return;
        }

        isSelf = UserManager.getInstance() != null && user.id == UserManager.getInstance().getUid();
        UserModel.UserAuthExtra authExtra = user.verify_extra;

        setNickName(user.nick);
        setUserId(user);
        genderView.setVisibility(View.VISIBLE);
        // Every call replaces the previous banner view in portraitReal.
        if (bannerView != null) {
            portraitReal.removeView(bannerView);
        }
        UserBannerView userBannerView = new UserBannerView(getContext());
        bannerView = userBannerView;
        portraitReal.addView(userBannerView);
        // The indicator is looked up in this header's own layout and handed to the new banner.
        userBannerView.setIndicator(findViewById(R.id.gallery_indicator));
        userBannerView.setAlbumData(authExtra);

        // If the page view is attached only later, its background view gets no banner until
        // setPreData runs again.
        if (homePageView != null) {
            homePageView.bgView.setBanner(userBannerView);
        }
    }

    protected abstract void setFollowCounts(int num_followings, int num_followers);

    abstract void onRankChanged();

    abstract void onRelationChanged();

    public abstract void onVerifyChanged();

    public abstract void onStatusChanged();

    public abstract void onBgChanged();

    public abstract void onHeadChanged();


    /**
     * currentUser is stored before the null check. A null user therefore clears it, and rank
     * results arriving afterwards skip the level update.
     */
    public void setData(UserModel user, boolean isLahei) {

        this.currentUser = user;

        if (user == null) {
            return;
        }

        setPreData(user);

        // The rank result arrives later through rankListener and may redraw the level icon set
        // from user.level below.
        Subscription sub = UserInfoCtrl.getUserRank(user.id).subscribe(rankListener);
        subscriptions.add(sub);

        CommonUtils.setGenderIcon(genderView, user.gender);
        CommonUtils.hideLevelIcon(levelView, user.level, user.gender);
        CommonUtils.bindPrivilegeIcon(dignitariesView, user.privilege_info);

        // The presenter is created once and reused. Rooms are requested only for someone other
        // than the logged-in user.
        if (UserManager.getInstance().getUid() != user.id) {
            if (roomHelper == null) {
                roomHelper = new UserRelationRoomPresenter(this);
            }
            roomHelper.requestRelationRoom(user.id);
        }

    }

    /**
     * Must run after initViews2, since btnFans, btnFollowings and the other header views are used
     * here. Clicks go to this view's onClick, which a subclass provides.
     */
    public void setUserHomePageView(UserHomePageView homePageView) {
        this.homePageView = homePageView;

        if (this.homePageView != null) {
            this.btnFans.setOnClickListener(this);
            this.btnFollowings.setOnClickListener(this);
        }

        if (this.homePageView != null) {
            UserBgView bgView = this.homePageView.bgView;
            // zoomContainer and bgImage are not assigned in this class, so a subclass must set
            // them before this call for bgView to receive them.
            bgView.setRecyclerview(this.recyclerView, zoomContainer, bgImage, this);
            bgView.setUserNameView(nameView);
            bgView.setUserStatusView(findViewById(R.id.iv_status));
            bgView.setUserIdView(userIdView);
            bgView.setManagerView(findViewById(R.id.tv_manage_inuser));

            bgView.setRelationView(this.btnFollowings, this.btnFans);
            bgView.setmBeautifulNumberView(numberView);
            bgView.setVerifyContainerView(verifyContainer);
        }
    }

    /**
     * A null or empty nick keeps the previous name. Selecting the TextView lets it scroll if the
     * layout uses marquee ellipsizing.
     */
    protected void setNickName(String nick) {
        if (!TextUtils.isEmpty(nick)) {
            nameView.setText(nick);
            nameView.setSelected(true);
        }
    }

    /**
     * Shown as raw digits, so 12345 reads "12345", unlike followers, which go through
     * CountTextFormatter.
     */
    protected void setFollowingNum(int num) {
        tvFollowings.setText(String.valueOf(num));
    }

    @SuppressLint("SetTextI18n")
    protected void setNumberText(int number, TextView tv) {
        CountTextFormatter.setCountTextRich(number, tv);
    }


    /**
     * Does nothing when nobody is logged in. The counts are requested for the logged-in uid, not
     * for currentUser.
     */
    public void loadRelationNum() {
        if (UserManager.getInstance().isLoggedIn()) {
            Subscription subscription = UserInfoCtrl.getRelationNum(relationListener, UserManager.getInstance().getUid()).subscribe();
            subscriptions.add(subscription);
        }
    }


    /**
     * The id is shown in decimal in the inke_color_12 color, so id 1024 shows "1024".
     * Pretty-number data is added only when both privilege_info and good_number are present.
     */
    private void setUserId(UserModel user) {
        if (user != null) {
            int color = ContextCompat.getColor(getContext(), R.color.inke_color_12);
            userIdView.setUid(Integer.toString(user.id), color);
            if (user.privilege_info != null && user.privilege_info.good_number != null) {
                userIdView.setPreetyNumberData(user.privilege_info.good_number);
            }
        }
    }

}
