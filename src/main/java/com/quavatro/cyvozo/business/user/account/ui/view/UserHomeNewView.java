/*
 * Builds and runs a user profile page. onLoad inflates the layout, reads the UserModel and flags
 * passed in the view parameters, and hands loading to UserHomePresenter and a SuperAdminPresenter,
 * which answer through setData, setUserHomeTextByRelation and onSuperAdminResult. An album banner
 * at the top is rebuilt from each AlbumPresenter result. Scrolling fades in the title background,
 * and touch movement slides the footer out and back in. The footer's chat and follow buttons act
 * on follow and block state held by the presenter. MessageDispatcher listeners are added in
 * onLoad, EventBus is registered on attach, and both are removed on detach.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.room.popup.MoreView;
import com.quavatro.cyvozo.business.superadmin.view.SuperAdminViewContract;
import com.quavatro.cyvozo.business.superadmin.presenter.SuperAdminPresenter;
import com.quavatro.cyvozo.business.user.account.presenter.UserHomePresenter;
import com.quavatro.cyvozo.business.user.account.ui.UserCancelDialog;
import com.quavatro.cyvozo.business.user.account.ui.portrait.RelationChangeListener;
import com.quavatro.cyvozo.business.user.account.ui.view.home.UserFooterView;
import com.quavatro.cyvozo.business.user.account.ui.view.home.UserHomeTitleView;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.presenter.AlbumPresenter;
import com.quavatro.cyvozo.business.user.album.view.AlbumViewStub;
import com.quavatro.cyvozo.business.user.album.widget.AlbumBannerView;
import com.quavatro.cyvozo.business.user.album.widget.AlbumScrollVIew;
import com.quavatro.cyvozo.business.user.search.track.SearchTracker;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPhotoClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.rey.material.app.BottomSheetDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserHomeNewView extends CyvoZoBaseView implements SuperAdminViewContract.SuperAdminListener, UserHomeView {
    private UserHomeTitleView titleView;
    private UserFooterView footerView;
    private UserHomeNewHeadView headView;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    private UserHomeGiftView giftView;
    private UserModel userModel;
    /**
     * Copied from the view parameter shift; when true, the chat button closes the activity instead
     * of opening a chat.
     */
    private boolean shifted = false;
    /**
     * Set when the user manager page is opened from the title bar, so onResume reloads the album
     * once on return and then clears the flag.
     */
    private boolean needsReload;
    private SuperAdminPresenter superAdminChecker;
    private UserHomePresenter presenter;
    private FrameLayout bannerContainer;
    private ImageView defaultImage;
    private ImageView mattImage;
    private TextView indicatorText;

    /**
     * Becomes true after a move gesture hides the footer and false after a release shows it again,
     * so each animation starts at most once per gesture.
     */
    private boolean footerVisible = false;

    /**
     * Scroll progress inside scrollThreshold, as 0 to 1, mapped to a title background alpha of 0
     * to 255.
     */
    float scrollRatio = 0;
    int titleAlpha = 0;
    int bannerOffset = 0;
    /**
     * Scroll distance in pixels after which the title background is fully opaque.
     */
    float scrollThreshold = AndroidUnit.DP.toPx(48.0F);

    private UserCancelDialog cancelDialog;

    /**
     * Written by scrollListener and read by touchListener to tell whether the content really moved
     * between the last two scroll callbacks.
     */
    private int lastScrollY;
    private int currentScrollY;

    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            currentScrollY = scrollY;
            lastScrollY = oldScrollY;

            // Example: at density 2 the threshold is 96 px; scrollY 48 gives ratio 0.5 and alpha
            // 127, because the cast drops the .5. Back at scrollY 0 the alpha is 0 and the title
            // returns to its default status.
            if (scrollY <= scrollThreshold) {
                scrollRatio = (float) scrollY / scrollThreshold;
                titleAlpha = (int) (255 * scrollRatio);

                if (titleView != null) {
                    titleView.setBgAlpha(titleAlpha);
                    if (titleAlpha == 0) {
                        titleView.setDefaultStatus();
                    }
                }

            } else if (titleAlpha < 255) {
                titleAlpha = 255;
                if (titleView != null) {
                    titleView.setBgAlpha(titleAlpha);
                }
            }
        }
    };

    /**
     * Always returns false, so the scroll view still receives and handles every event after this
     * listener looks at it.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // Acts only when the last scroll step moved more than 10 px, so a tap or a
                    // tiny jitter does not animate the footer.
                    if (Math.abs(currentScrollY - lastScrollY) > 10) {
                        if (footerVisible) {
                            showFooter();
                            footerVisible = false;
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(currentScrollY - lastScrollY) > 10) {
                        if (!footerVisible) {
                            hideFooter();
                            footerVisible = true;
                        }
                    }
                    break;

                default:
                    break;
            }

            return false;
        }
    };

    public UserHomeNewView(Context context) {
        super(context);
    }


    public UserHomeNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {

        super.onLoad();
        this.setContentView(R.layout.user_home_new_view);

        initData();
        initViews();
    }

    @Override
    public void markReady() {
        // Starts the network loads only after the view is marked ready, so the views found in
        // initViews exist when the results arrive.
        super.markReady();
        loadUserData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            loadAlbum(((UserModel) getViewParam().data).id);
        }
    }

    /**
     * Registers the message listeners and builds both presenters; the permission check reports
     * back through onSuperAdminResult.
     */
    private void initData() {
        registerEvents();
        userModel = (UserModel) getViewParam().data;
        shifted = getViewParam().shift;
        // title is later compared with "srh_result" to choose which tracking call is sent.
        title = getViewParam().soucreFrom;
        presenter = new UserHomePresenter(userModel, this);
        superAdminChecker = new SuperAdminPresenter();
        superAdminChecker.setView(this);
        superAdminChecker.checkPermission();
    }

    protected void initViews() {
        AlbumScrollVIew scrollView = (AlbumScrollVIew) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(scrollListener);
        scrollView.setOnTouchListener(touchListener);
        // Resizes the banner container to a square of screen width times ratio. For example, width
        // 1080 and ratio 1.2 give 1296 by 1296, and the banner is told the same size.
        scrollView.setOnRatioChangedListener(new AlbumScrollVIew.ScrollRatioListener() {
            @Override
            public void onRatioChanged(float ratio) {
                // The container has no child until showAlbumBanner adds one, so until then the
                // resize is skipped.
                AlbumBannerView bannerView = (AlbumBannerView) bannerContainer.getChildAt(0);

                if (bannerView != null) {
                    int w = AppContexts.getDisplayMetrics2().widthPixels;
                    int sw = (int) (w * ratio);

                    RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
                    rlParams.width = sw;
                    rlParams.height = sw;

                    bannerContainer.setLayoutParams(rlParams);
                    bannerContainer.requestLayout();

                    bannerView.setBannerSize(sw);
                }
            }
        });
        bannerContainer = (FrameLayout) findViewById(R.id.user_home_banner_container);
        defaultImage = (ImageView) findViewById(R.id.user_home_viewpager_default);
        mattImage = (ImageView) findViewById(R.id.user_home_viewpager_matt);

        // The banner, the default image and the overlay all start as squares as wide as the
        // screen.
        bannerContainer.setLayoutParams(new RelativeLayout.LayoutParams(AppContexts.getDisplayMetrics2().widthPixels, AppContexts.getDisplayMetrics2().widthPixels));
        defaultImage.setLayoutParams(new RelativeLayout.LayoutParams(AppContexts.getDisplayMetrics2().widthPixels, AppContexts.getDisplayMetrics2().widthPixels));
        mattImage.setLayoutParams(new RelativeLayout.LayoutParams(AppContexts.getDisplayMetrics2().widthPixels, AppContexts.getDisplayMetrics2().widthPixels));

        indicatorText = (TextView) findViewById(R.id.user_home_indicator);
        headView = (UserHomeNewHeadView) findViewById(R.id.view_user_head);
        titleView = (UserHomeTitleView) findViewById(R.id.view_user_title);
        titleView.setBtnsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) UserHomeNewView.this.getContext()).finish();
            }
        });
        giftView = (UserHomeGiftView) findViewById(R.id.view_user_gift);
        headView.setData(userModel);

        titleView.setUser(userModel);
        titleView.setDefaultStatus();
        titleView.setMoreOnClick(moreClickListener);
        // The flag is set before navigating, so the album is reloaded when this page resumes.
        titleView.setManagerUserClickListener(v -> {
            needsReload = true;
            DMGT.openUserManager(v.getContext(), userModel.id);
        });

        footerView = (UserFooterView) findViewById(R.id.view_user_footer);
        // The second argument tells the footer whether the profile shown is the logged-in user's
        // own.
        footerView.setVisibilityByRole(View.VISIBLE, presenter.getUserModel().id == UserManager.getInstance().getUid());
        footerView.setOnClickChatListener(this::hasData);
        footerView.setOnClickFollowListener(this::onFollowClick);
    }

    @Override
    public void setData(UserModel userModel) {
        this.userModel = userModel;

        if (this.userModel.gender == 1) {
            mattImage.setImageResource(R.drawable.viewpager_matt_blue);
        } else {
            mattImage.setImageResource(R.drawable.viewpager_matt_pink);
        }

        headView.setData(userModel);
        presenter.refreshRelation();
        titleView.setUser(this.userModel);

        loadAlbum(this.userModel.id);
    }

    /**
     * A new AlbumPresenter is built on each call. The URL list is filled in album order, so a
     * banner click index also indexes imgUrls.
     */
    private void loadAlbum(int uid) {
        AlbumPresenter presennter = new AlbumPresenter(new AlbumViewStub() {
            @Override
            public void onAlbumLoaded(ArrayList<AlbumItem> albumItems) {
                final ArrayList<String> imgUrls = new ArrayList<String>();
                for (AlbumItem albumItem : albumItems) {
                    imgUrls.add(albumItem.pic);
                }
                showAlbumBanner(albumItems, imgUrls);
            }
        });
        presennter.loadAlbum(uid, false);
    }

    private void showAlbumBanner(ArrayList<AlbumItem> albumItems, final ArrayList<String> imgUrls) {
        // Removes the previous banner, so the container holds only one and getChildAt(0) in the
        // ratio listener finds the current one.
        bannerContainer.removeAllViews();

        defaultImage.setVisibility(View.VISIBLE);
        indicatorText.setVisibility(View.VISIBLE);
        bannerContainer.setVisibility(View.VISIBLE);

        // With an empty album the portrait becomes the only page, so the banner always has at
        // least one page; a single page needs no indicator, so it is hidden.
        if (albumItems == null || albumItems.size() == 0) {
            imgUrls.add(userModel.portrait);
            AlbumItem item = new AlbumItem(userModel.portrait, 1);
            albumItems.add(item);
            indicatorText.setVisibility(View.GONE);
        }

        final int size = albumItems.size();

        indicatorText.setText("1/" + size);

        AlbumBannerView bannerView = new AlbumBannerView(getContext(), new AlbumBannerView.PageListener() {
            @Override
            public void onPageChanged(int index, int realIndex) {
                // Shows the page position and the total. With index 3 and realIndex 4, for
                // example, the text is "2/3".
                indicatorText.setText((realIndex % index + 1) + "/" + index);

            }

            @Override
            public void onItemClick(int index) {
                // Opens the album preview with the full URL list at the clicked position, then
                // records a photo click from this page.
                DMGT.openUserAlbum(getContext(), imgUrls, index, "type_preview", userModel.id);

                TrackPhotoClick trackPhotoClick = new TrackPhotoClick();
                trackPhotoClick.enter = "uc_page";
                Trackers.sendTrackData(trackPhotoClick);
            }
        });

        bannerContainer.addView(bannerView);
        bannerView.setAlbumBannerModels(albumItems);
    }

    @Override
    public void setUserHomeTextByRelation(boolean follow) {
        footerView.setUserHomeTextByRelation(follow, presenter.isBeFollowed());
    }

    /**
     * Loads the profile, the gifts and the block status; the results arrive through the
     * UserHomeView callbacks.
     */
    private void loadUserData() {
        presenter.loadUserInfo();
        giftView.loadGifts(userModel.id);
        presenter.loadStateBlackList();
    }

    @Override
    protected void onAttachedToWindow() {
        // The isRegistered check stops a second registration when the view is attached again; once
        // registered, EventBus delivers StateEvent posts to onEventMainThread.
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Relation changes made from the more menu update the follow state and footer text here.
     */
    private RelationChangeListener relationListener = this::updateFollowState;

    /**
     * On the user's own profile the button opens the profile editor; on anyone else's it opens the
     * more menu. Nothing happens before userModel is set.
     */
    public OnClickListener moreClickListener = v -> {
        if (userModel != null) {
            if (userModel.id == UserManager.getInstance().getUid()) {
                openEditProfile();
            } else {
                showMoreMenu();
            }
        }
    };

    private void showFooter() {
        // The animator set is built once and reused, and a new start is skipped while it is still
        // running. It slides the footer up from 100 dp below its place while fading it in over 300
        // ms.
        if ((showAnimator == null) || (!showAnimator.isRunning())) {
            if (showAnimator == null) {
                showAnimator = new AnimatorSet();

                ObjectAnimator translation = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{DensityUtils.dpToPx(getContext(), 100.0f), 0.0f});
                ObjectAnimator alpha = ObjectAnimator.ofFloat(footerView, "alpha", new float[]{0.0f, 1.0f});

                showAnimator.play(translation).with(alpha);
                showAnimator.setDuration(300);
            }

            showAnimator.start();
        }
    }

    private void hideFooter() {
        // The mirror of showFooter: it slides the footer 100 dp down and fades it out over 300 ms,
        // using an animator set built once.
        if ((hideAnimator == null) || (!hideAnimator.isRunning())) {
            if (hideAnimator == null) {
                ObjectAnimator translation = ObjectAnimator.ofFloat(footerView, "translationY", new float[]{0.0f, DensityUtils.dpToPx(getContext(), 100.0f)});
                ObjectAnimator alpha = ObjectAnimator.ofFloat(footerView, "alpha", new float[]{1.0f, 0.0f});
                hideAnimator = new AnimatorSet();
                hideAnimator.play(translation).with(alpha);
                hideAnimator.setDuration(300);
            }

            hideAnimator.start();
        }
    }

    private void openEditProfile() {
        // requireLogin gates the editor; the user-id check repeats the one made in
        // moreClickListener.
        if (UserManager.getInstance().requireLogin(getContext())) {
            if ((userModel != null) && (userModel.id == UserManager.getInstance().getUid())) {
                DMGT.openUserInfoEdit(getContext(), "", "");
            }
        }
    }

    private void showMoreMenu() {
        String curLiveId = "";
        // The dialog needs an CyvoZoBaseActivity context. It is opened with no live id and the
        // admin option off.
        if (userModel != null && presenter != null) {
            if ((getContext() != null) && (getContext() instanceof CyvoZoBaseActivity)) {
                showMoreDialog((CyvoZoBaseActivity) getContext(), false, presenter.hasBlocked(), userModel.id, curLiveId);
            }
        }
    }

    private void showMoreDialog(Activity activity, boolean offAdmin, boolean black, int uid, String liveId) {
        // Both picking an item and cancelling close the sheet; relation changes from the menu go
        // to relationListener.
        MoreView moreView = new MoreView(activity, offAdmin, black, uid, liveId, title);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        moreView.setOnItemClickListener(new MoreView.MoreItemClickListener() {

            @Override
            public void onItemSelected(int position) {
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onCancel() {
                bottomSheetDialog.dismiss();
            }
        });
        moreView.setOnRelationChangedListener(relationListener);
        bottomSheetDialog.setOnDismissListener(dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        bottomSheetDialog.contentView(moreView).inDuration(300).outDuration(300).inInterpolator(new AccelerateDecelerateInterpolator()).outInterpolator(new AccelerateDecelerateInterpolator()).show();
    }

    public void updateFollowState(boolean follow) {
        // Combines the stored relation with the new follow flag through
        // UserViewHelper.getMutualRelation, then updates the footer text to match.
        if (presenter.getUserModel() != null) {
            presenter.getUserModel().relation = UserViewHelper.getMutualRelation(presenter.getUserModel().relation, follow);
            footerView.setUserHomeTextByRelation(follow, presenter.isBeFollowed());
        }
    }

    /**
     * EventBus calls this on the main thread. States 3 and 1 clear hasBlocked and states 4 and 0
     * set it, each with its own toast; other states are ignored. State 0 also sends an unfollow,
     * with tracking, when the user was being followed.
     */
    public void onEventMainThread(StateEvent event) {
        if (event != null) {
            if (event.state == 3) {
                ToastUtil.show("解除拉黑成功");
                presenter.setHasBlocked(false);
            } else if (event.state == 4) {
                ToastUtil.show("解除拉黑失败，请再次进入此页面重试");
                presenter.setHasBlocked(true);
            } else if (event.state == 0) {
                ToastUtil.show("拉黑成功");
                presenter.setHasBlocked(true);
                if ((presenter.getUserModel() != null) && (presenter.getUserModel().isFollowing)) {
                    LegacyTrackers.sendFollowAction(presenter.getUserId(), "otheruc", "2", " ", " ", " ", " ");
                    presenter.unfollowUser(presenter.getUserModel());
                }
            } else if (event.state == 1) {
                presenter.setHasBlocked(false);
                ToastUtil.show("拉黑失败，请再次进入此页面重试");
            }
        }
    }

    private MessageListener refreshHandler = new MessageListener() {
        @Override
        public void handleMessage(int ev, int arg1, int arg2, Object obj) {
            loadAlbum(userModel.id);
        }
    };

    /**
     * When the session user is the one shown, userModel is replaced with it before the overlay
     * colour is chosen again.
     */
    private MessageListener avatarHandler = (ev, arg1, arg2, obj) -> {
        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null && user.id == userModel.id) {
            userModel = user;
        }
        if (userModel.gender == 1) {
            mattImage.setImageResource(R.drawable.viewpager_matt_blue);
        } else {
            mattImage.setImageResource(R.drawable.viewpager_matt_pink);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Undoes registerEvents and the EventBus registration, resets the presenter's block flags
        // and relation cache, and clears the view given to superAdminChecker in initData.
        unregisterEvents();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (presenter != null) {
            presenter.setHasBlocked(false);
            presenter.setBeBlocked(false);
            presenter.clearRelationCache();
        }

        if (superAdminChecker != null) {
            superAdminChecker.setView(null);
        }

        super.onDetachedFromWindow();
    }

    protected void hasData() {
        // Opened with shift set: close the page instead of opening the chat
        if (shifted) {
            ((Activity) this.getContext()).finish();
        } else if (presenter.getUserModel() != null) {
            // Passes the current block flag along to the chat. A visit from search results is
            // tracked with the search tracker, and any other visit by the presenter.
            DMGT.openChatRoom(getContext(), presenter.getUserModel(), 1, presenter.hasBlocked(), "", "", "otheruc", false);

            if (title.equalsIgnoreCase("srh_result")) {
                SearchTracker.sendMessEnterTrack(presenter.getUserModel().id);
            } else {
                presenter.trackEnter();
            }
        }
    }

    protected void onFollowClick() {
        // When isBeBlocked is true, follow only changes the footer text and unfollow only asks for
        // confirmation, and neither calls the presenter here. Otherwise a user this account has
        // blocked first has the black list reloaded, then the follow goes through.
        if (presenter.isBeBlocked()) {
            if (!presenter.getUserModel().isFollowing) {
                footerView.setUserHomeTextByRelation(true, presenter.isBeFollowed());
            } else {
                cancelDialog = new UserCancelDialog(getContext());
                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmUnfollow();
                    }
                });
                cancelDialog.show();
            }
        } else {
            if (presenter.hasBlocked()) {
                clearPendingFollow();
                followUser(presenter.getUserModel());
            } else {
                followUser(presenter.getUserModel());
            }
        }
    }

    private void clearPendingFollow() {
        presenter.loadBlackList();
    }

    protected void confirmUnfollow() {
        // Reached from the cancel dialog. When isBeBlocked is true only the footer text changes;
        // otherwise the unfollow is tracked by source and sent. Either way the dialog is closed if
        // it is still showing.
        if (presenter.isBeBlocked()) {
            footerView.setUserHomeTextByRelation(false, presenter.isBeFollowed());
        } else {
            if (title.equalsIgnoreCase("srh_result")) {
                LegacyTrackers.sendFollowAction(presenter.getUserModel().id, "srh_result", "2", " ", " ", " ", " ");
            } else {
                LegacyTrackers.sendFollowAction(presenter.getUserModel().id, "otheruc", "2", " ", " ", " ", " ");
            }

            presenter.unfollowUser(presenter.getUserModel());
        }

        if ((cancelDialog != null) && (cancelDialog.isShowing())) {
            cancelDialog.cancel();
        }
    }

    protected void followUser(UserModel userModel) {
        // Does nothing for a null user or when requireLogin returns false. A user already followed
        // gets the confirmation dialog; otherwise the follow is tracked by source and sent.
        if ((userModel == null) || (!UserManager.getInstance().requireLogin(this.getContext()))) {
            return;
        }

        if (userModel.isFollowing) {
            cancelDialog = new UserCancelDialog(getContext());
            cancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmUnfollow();
                }
            });
            cancelDialog.show();
        } else {
            if (title.equalsIgnoreCase("srh_result")) {
                LegacyTrackers.sendFollowAction(userModel.id, "result_otheruc", "1", " ", " ", " ", "");
            } else {
                LegacyTrackers.sendFollowAction(userModel.id, "otheruc", "1", " ", " ", " ", "");
            }

            presenter.followUser(userModel);
        }
    }

    @Override
    public void onSuperAdminResult(boolean result) { //设置超管
        // Shows the manage button only when the check passes and the profile is not the logged-in
        // user's own.
        titleView.setManagerUserShow(result && userModel.id != UserManager.getInstance().getUid());
    }

    public void registerEvents() {
        // Called from initData and paired with unregisterEvents in onDetachedFromWindow.
        MessageDispatcher.getInstance().addListener(2103, refreshHandler);
        MessageDispatcher.getInstance().addListener(50103, avatarHandler);
    }

    public void unregisterEvents() {
        MessageDispatcher.getInstance().removeListener(2103, refreshHandler);
        MessageDispatcher.getInstance().removeListener(50103, avatarHandler);
    }


}
