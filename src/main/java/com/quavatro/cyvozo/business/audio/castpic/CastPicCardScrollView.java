/*
 * A horizontal scroller with two card pages: the voice-link users card at scroll x 0 and the cast
 * picture card at scroll x screenWidth. onTouchEvent snaps between them when a drag passes
 * swipeThreshold. onScrollChanged cross-scales both cards vertically so the card in view grows to
 * full height while the other shrinks. Cast progress arrives two ways: through CastPicManager
 * calling the CastListView methods, and through EventBus events (NamePair, StringPair,
 * EmptyHolder, CounterModel) once registerEventBus has been called. Both paths switch between the
 * no-pic and with-pic states, show or hide the loading and failure overlays, and set the shared
 * casting flag. setLiveModel should come before clicks and events, since they dereference
 * liveModel.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.AudioLinkUsersView;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.castpic.model.CounterModel;
import com.quavatro.cyvozo.business.audio.castpic.model.EmptyHolder;
import com.quavatro.cyvozo.business.audio.castpic.model.NamePair;
import com.quavatro.cyvozo.business.audio.castpic.model.StringPair;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.user.visitor.annotation.LoginSource;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicCardCancel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicChange;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicSuccess;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicUserCard;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.List;

import de.greenrobot.event.EventBus;

public class CastPicCardScrollView extends HorizontalScrollView implements View.OnClickListener, CastListView {

    /**
     * Kept for reading display metrics in initOverScrollDistance and for opening the picker in
     * onClick.
     */
    private Context context;
    //语音连麦容器
    private AudioLinkUsersView linkUsersView;
    //房管操作
    private LinearLayout operContainer;
    //图片容器
    private RelativeLayout picCardContainer;
    private SimpleDraweeView picCardView;
    private ImageView arrowToLeft;
    private ImageView arrowToRight;
    private TextView cancelCastView;
    private TextView changeCastView;
    private RelativeLayout loadingContainer;
    private RelativeLayout failContainer;
    private TextView castFailView;

    /**
     * Set true when a cast image finishes loading or the creator gets the cast toast, and false on
     * success, error, cancel and reset. It gates the full-screen view, picks the audience toast
     * text and is passed to the picker.
     */
    private boolean casting = false;
    /**
     * Failure status taken from CounterModel.count, kept so a tap on the failure view can pass it
     * back to retryCast.
     */
    private int failedAt = 0;

    private int screenWidth;
    private int screenHeight;
    private int pageCount;
    /**
     * Scroll x of the current page in pixels, 0 or screenWidth, not a page number. It is changed
     * by the swipe snap, by scrollToPicCard and by resetCastView.
     */
    private int pageIndex;
    /**
     * Pixel distance, not dp, that the scroll must move past the current page on release to switch
     * pages.
     */
    private int swipeThreshold = 200;
    private float downX;//手指按下时的x坐标
    private boolean touchEnabled = true;
    private boolean dragging = false;//是否正在拖动
    private boolean focusOnLinkUsers = true; //手指按下时的焦点在语音连麦模块
    /**
     * Last path given to showCastPic; the loading overlay is shown only when a different path
     * arrives.
     */
    private String currentUrl;

    private LiveModel liveModel;


    public CastPicCardScrollView(Context context) {
        super(context);
        this.context = context;
        initView(context);
        initOverScrollDistance();
    }

    public CastPicCardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        initOverScrollDistance();
    }

    /**
     * Each card is as wide as the screen minus 14dp per side. For example, at 1080px wide and
     * density 3, 14dp is 42px, so the card is 1080 - 84 = 996px wide. The picture card starts at
     * the shrunken scale that onScrollChanged gives it at scroll 0. The inflated layout becomes
     * the scroller's single child.
     */
    void initView(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        View mContainer = LayoutInflater.from(context).inflate(R.layout.cast_pic_card_scroll_layout, null);

        linkUsersView = (AudioLinkUsersView) mContainer.findViewById(R.id.link_users);
        ViewGroup.LayoutParams layoutParams = linkUsersView.getLayoutParams();
        layoutParams.width = screenWidth - DensityUtils.dip2px(getContext(), 14) * 2;

        picCardContainer = (RelativeLayout) mContainer.findViewById(R.id.pic_card_container);
        picCardView = (SimpleDraweeView) mContainer.findViewById(R.id.cast_pic_img_container);
        ViewGroup.LayoutParams layoutParams2 = picCardView.getLayoutParams();
        layoutParams2.width = screenWidth - DensityUtils.dip2px(getContext(), 14) * 2;
        picCardView.setScaleY(0.8717949f);

        arrowToRight = (ImageView)mContainer.findViewById(R.id.arrow_to_right);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(arrowToRight.getLayoutParams().width,arrowToRight.getLayoutParams().height);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        // Puts the right arrow 18dp short of the screenWidth mark inside its parent, at its
        // vertical centre.
        layoutParams1.leftMargin = screenWidth - DensityUtils.dip2px(getContext(), 18);
        arrowToRight.setLayoutParams(layoutParams1);

        arrowToLeft = (ImageView)mContainer.findViewById(R.id.arrow_to_left);

        //房管操作
        operContainer = (LinearLayout) mContainer.findViewById(R.id.pic_card_oper_container);
        // The admin operation bar matches the card width and sits at the bottom-right of its
        // parent.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                screenWidth - DensityUtils.dip2px(getContext(), 14) * 2,
                operContainer.getLayoutParams().height);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        operContainer.setLayoutParams(layoutParams3);

        changeCastView = (TextView) mContainer.findViewById(R.id.change_cast);
        changeCastView.setOnClickListener(this);
        cancelCastView = (TextView) mContainer.findViewById(R.id.cancel_cast);
        cancelCastView.setOnClickListener(this);

        loadingContainer = (RelativeLayout) mContainer.findViewById(R.id.loading_container);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
                screenWidth - DensityUtils.dip2px(getContext(), 14) * 2,
                loadingContainer.getLayoutParams().height);
        loadingContainer.setLayoutParams(layoutParams5);

        failContainer = (RelativeLayout) mContainer.findViewById(R.id.fail_container);
        castFailView = (TextView) mContainer.findViewById(R.id.cast_fail);
        castFailView.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
                screenWidth - DensityUtils.dip2px(getContext(), 14) * 2,
                failContainer.getLayoutParams().height);
        failContainer.setLayoutParams(layoutParams4);

        // Starts in the no-pic state, so swipes stay disabled until a picture is shown.
        setNoPicCardStatus();
        addView(mContainer);

    }

    /**
     * The isRegistered check keeps a second call from registering this view twice;
     * unregisterEventBus mirrors it.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //无图状态
    public void setNoPicCardStatus() {
        linkUsersView.setBackgroundResource(R.drawable.cast_pic_card_empty_bg);
        arrowToRight.setVisibility(View.GONE);
        arrowToLeft.setVisibility(View.GONE);
        picCardContainer.setVisibility(View.GONE);
        touchEnabled = false;
    }

    //有图状态
    public void setWithPicCardStatus() {
        linkUsersView.setBackgroundResource(R.drawable.cast_pic_mic_card_bg);
        arrowToRight.setVisibility(View.INVISIBLE);
        arrowToLeft.setVisibility(View.VISIBLE);
        picCardContainer.setVisibility(View.VISIBLE);
        touchEnabled = true;
    }

    //scrollview滚动到图卡模块
    public void scrollToPicCard() {
        smoothScrollTo(screenWidth, 0);
        pageIndex = screenWidth;
        arrowToRight.setVisibility(View.VISIBLE);
        arrowToLeft.setVisibility(View.INVISIBLE);
    }

    //scrollview滚动到语音连麦模块
    public void scrollToLinkUsers() {
        smoothScrollTo(0, 0);
        arrowToRight.setVisibility(View.INVISIBLE);
        arrowToLeft.setVisibility(View.VISIBLE);
    }

    /**
     * An empty path is ignored. The image is loaded only when the path differs from picCardView's
     * tag; otherwise casting is set at once. In either case the view enters the with-pic state and
     * scrolls to the picture card 300 ms later.
     */
    public void showCastPic(String absPicPath) {
        if (!TextUtils.isEmpty(absPicPath)) {
            if (!absPicPath.equals(currentUrl)) {
                showLoading();
                currentUrl = absPicPath;
            }

            if (!TextUtils.equals(absPicPath, (String) picCardView.getTag())) {
                ImageLoader.loadImage(picCardView, absPicPath, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        setCasting(true);
                        if (!isCreator(UserManager.getInstance().getCurrentUser())) {
                            hideLoading();
                            // 观众看到图卡时埋点
                            TrackRadioPicUserCard trackRadioPicUserCard = new TrackRadioPicUserCard();
                            trackRadioPicUserCard.live_id = liveModel.id;
                            // An empty string is sent when the live model has no creator.
                            trackRadioPicUserCard.live_uid = (liveModel.creator != null) ? String.valueOf(liveModel.creator.id) : "";
                            Trackers.sendTrackData(trackRadioPicUserCard);
                        }
                    }
                });
            } else {
                setCasting(true);
            }
            setWithPicCardStatus();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPicCard();
                }
            }, 300);
        }
    }

    //显示等待状态
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    //隐藏等待状态
    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    //展示失败状态
    public void showFailContainer() {
        // After 600 ms the loading overlay is hidden and the failure overlay shown, both in the
        // same posted runnable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                failContainer.setVisibility(View.VISIBLE);
            }
        }, 600);
    }

    //隐藏失败状态
    public void hideFailContainer() {
        failContainer.setVisibility(View.GONE);
    }

    public void onCastFailed(int status) {
        // 显示失败状态
        this.failedAt = status;
        showFailContainer();
    }

    /**
     * The creator gets the cast toast and casting becomes true. The audience gets the change toast
     * if a picture is already casting, else the first-cast toast.
     */
    public void showCastToast(boolean isCreator) {
        if (isCreator) {
            ToastUtils.show(ResourceUtils.getString(R.string.audio_cast_pic_creator_cast_toast));
            setCasting(true);
        } else {
            if (casting) {
                ToastUtils.show(ResourceUtils.getString(R.string.audio_cast_pic_audience_change_toast));
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.audio_cast_pic_audience_cast_toast));
            }
        }
    }

    public void showCancelToast(boolean isCreator) {
        if (isCreator) {
            ToastUtils.show(ResourceUtils.getString(R.string.audio_cast_pic_creator_cancel_toast));
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.audio_cast_pic_audience_cancel_toast));
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * 获取基于页面的偏移量
     */
    private int getBaseScrollX() {
        return getScrollX() - pageIndex;
    }

    /**
     * 水平滑动到相对当前页的位置
     *
     * @param offset 相对当前页的偏移量
     */
    private void scrollToOffset(int offset) {
        // Target is absolute: pageIndex plus offset. With pageIndex 0 and offset 1080, it scrolls
        // to x 1080.
        smoothScrollTo(pageIndex + offset, 0);
    }

    /**
     * Page 0 shows only the left arrow; any other pageIndex shows only the right arrow.
     */
    private void updateArrowVisibility() {
        if (pageIndex == 0) {
            arrowToLeft.setVisibility(View.VISIBLE);
            arrowToRight.setVisibility(View.INVISIBLE);
        } else {
            arrowToLeft.setVisibility(View.INVISIBLE);
            arrowToRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //只有有图模式下才能滑动手势
        return touchEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    /**
     * DOWN records x, presses whichever card is on the current page and hides both arrows. MOVE
     * decides whether the gesture is a tap or a drag. UP releases the card, opens full screen on a
     * picture-card tap, then snaps to a page. A disabled view returns false on DOWN, so it does
     * not take the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!touchEnabled) {
                    return touchEnabled;
                }
                downX = event.getX();
                if (pageIndex == 0) {
                    startPressAnimation(linkUsersView);
                    focusOnLinkUsers = true;
                } else {
                    startPressAnimation(picCardView);
                    focusOnLinkUsers = false;
                }
                arrowToLeft.setVisibility(View.INVISIBLE);
                arrowToRight.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.debug("deltaX=" + Math.abs(event.getX() - downX));
                // A drag counts only on the picture page and once the finger has moved 100px or
                // more; the link-users page never counts as dragging.
                if (!focusOnLinkUsers) {
                    if (Math.abs(event.getX() - downX) < 100) {
                        dragging = false;
                    } else {
                        dragging = true;
                    }
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (focusOnLinkUsers) {
                    startReleaseAnimation(linkUsersView);
                } else {
                    startReleaseAnimation(picCardView);
                    // A press on the picture card that moved less than 100px is treated as a tap.
                    if (!dragging) {
                        showPicFullScreenView(picCardView);
                    }
                }
                dragging = false;
                int baseScrollX = getBaseScrollX();
                // Example with screenWidth 1080 and pageIndex 0: scrollX 300 gives 300 > 200, so
                // it scrolls to 1080 and pageIndex becomes 1080. From there scrollX 850 gives
                // -230, so it returns to 0. Offsets between -200 and 200 settle back on the
                // current page.
                if (baseScrollX > swipeThreshold) {
                    scrollToOffset(screenWidth);//切换到有图模式
                    pageIndex += screenWidth;
                } else if (baseScrollX > 0) {
                    scrollToOffset(0);//回到当前页
                } else if (baseScrollX > -swipeThreshold) {
                    scrollToOffset(0);//回到当前页
                } else {
                    scrollToOffset(-screenWidth);//切换到语音连麦模式
                    pageIndex -= screenWidth;
                }
                updateArrowVisibility();
                // Returning here skips super.onTouchEvent for UP, so the smoothScrollTo snap above
                // is the only movement after release.
                return true;
            default:
                break;
        }
        //交给父类处理滚动
        result = super.onTouchEvent(event);
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // rate is scroll x over the card width. At l = 0 the link card has scale 1.0 and the
        // picture card 0.8717949; at l = width they swap. For example, at width 996 and l = 498,
        // rate is 0.5 and both scales are about 0.9359. The pivot at the left edge and vertical
        // centre shrinks height evenly above and below.
        float rate = (float) l / linkUsersView.getWidth();

        float linkUsersScale = 1.0f - rate * (1.0f - 0.8717949f);
        float picCardScale = 0.8717949f + rate * (1.0f - 0.8717949f);
        linkUsersView.setPivotX(0);
        linkUsersView.setPivotY(linkUsersView.getHeight()/2);
        linkUsersView.setScaleY(linkUsersScale);

        picCardView.setPivotX(0);
        picCardView.setPivotY(picCardView.getHeight()/2);
        picCardView.setScaleY(picCardScale);

    }

    /**
     * Converts 50dp to pixels; for example, density 3 gives 150px. Runs from both constructors
     * after initView.
     */
    private void initOverScrollDistance() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        overScrollDistance = (int) (50.0f * dm.density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Replaces the horizontal over-scroll limit the framework passes in with
        // overScrollDistance; the vertical one is unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, overScrollDistance, maxOverScrollY, isTouchEvent);
    }

    /**
     * Shrinks the view to 95% around its centre over 100 ms. fillAfter keeps it shrunk until
     * startReleaseAnimation restores full size.
     */
    private void startPressAnimation(View view) {
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(100);
        view.startAnimation(scaleAnimation);
    }

    private void startReleaseAnimation(View view) {
        Animation scaleAnimation = new ScaleAnimation(0.95f,1.0f,  0.95f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(100);
        view.startAnimation(scaleAnimation);
    }

    @LoginSource(source = "LIVE_ROOM")
    private void showPicFullScreenView(SimpleDraweeView picCardView) {
        if (casting) {
            CastPicViewHolder castPicViewHolder = new CastPicViewHolder();
            castPicViewHolder.view = picCardView;
            castPicViewHolder.text = CastPicManager.getInstance().getImageUrl();
            EventBus.getDefault().post(castPicViewHolder);
        }
    }

    public AudioLinkUsersView getLinkUsersView() {
        return linkUsersView;
    }

    /**
     * The change and cancel buttons are made visible only for the creator; otherwise they keep
     * their layout visibility. The model is also passed to the link-users view, and CastPicManager
     * is initialised with this view as its callback.
     */
    public void setLiveModel(LiveModel liveModel){
        this.liveModel = liveModel;
        if(isCreator(liveModel.creator)) {
            changeCastView.setVisibility(View.VISIBLE);
            cancelCastView.setVisibility(View.VISIBLE);
        }
        if(linkUsersView != null) {
            linkUsersView.setLiveModel(liveModel);
        }
        CastPicManager.getInstance().init(this, liveModel);
    }

    /**
     * The argument is only null-checked. The answer comes from comparing liveModel.creator.id with
     * the current uid, so any non-null user gives the same result.
     */
    protected boolean isCreator(UserModel creator) {
        return creator != null && liveModel != null && liveModel.creator != null
                && liveModel.creator.id == UserManager.getInstance().getUid();
    }

    /**
     * These setters forward to the link-users view, which initView always assigns, so the null
     * checks pass after construction.
     */
    public void setOnChangeBtnClickListener(OnClickListener l) {
        if(linkUsersView != null) {
            linkUsersView.setOnChangeBtnClickListener(l);
        }
    }

    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener privateChatListener) {
        if (linkUsersView != null) {
            linkUsersView.setPrivateChatListener(privateChatListener);
        }
    }

    public void setmVideoPlayer(VideoPlayer mVideoPlayer) {
        if(linkUsersView != null) {
            linkUsersView.setmVideoPlayer(mVideoPlayer);
        }
    }

    public void setLinkInfos(List<AudioLinkInfo> audioLinkInfos) {
        if(linkUsersView != null) {
            linkUsersView.setLinkInfos(audioLinkInfos);
        }
    }

    public void setVideoManager(VideoManager mVideoManager) {
        if(linkUsersView != null) {
            linkUsersView.setVideoManager(mVideoManager);
        }
    }

    public void setEmptySlotClickListener(AudioLinkUsersView.EmptySlotClickListener listener) {
        if(linkUsersView != null) {
            linkUsersView.setEmptySlotClickListener(listener);
        }
    }

    private int overScrollDistance;

    /**
     * Change opens the picker with the casting flag. Cancel tells CastPicManager to cancel and
     * resets the view locally. The failure view retries with the stored status and hides itself.
     * Change and cancel also send a tracking event with the live id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_cast:
                DMGT.openCastPicPicker(context, casting);
                // 埋点
                TrackRadioPicChange trackRadioPicChange = new TrackRadioPicChange();
                trackRadioPicChange.live_id = liveModel.id;
                Trackers.sendTrackData(trackRadioPicChange);
                break;
            case R.id.cancel_cast:
                CastPicManager.getInstance().cancelPrint();
                resetCastView();
                // 埋点
                TrackRadioPicCardCancel trackRadioPicCardCancel = new TrackRadioPicCardCancel();
                trackRadioPicCardCancel.live_id = liveModel.id;
                Trackers.sendTrackData(trackRadioPicCardCancel);
                break;
            case R.id.cast_fail:
                CastPicManager.getInstance().retryCast(failedAt);
                hideFailContainer();
                break;
        }
    }

    @Override
    public void onCastStart() {
    }

    @Override
    public void onCastSuccess(String imagePath) {
        setCasting(false);
        setWithPicCardStatus();
        ImageLoader.displayImage(picCardView, "file://" + imagePath, ImageRequest.CacheChoice.DEFAULT);
        showLoading();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPicCard();
            }
        }, 300);
    }

    public void onCastPicEnded() {

    }

    @Override
    public void onCastError(String picPath) {
        setCasting(false);
        showCastToast(false);
        showCastPic(picPath);
    }

    @Override
    public void getCastlistFailed() {
        resetNoPicState();
    }

    /**
     * Applies the no-pic state at once and clears casting, with no scroll.
     */
    public void resetNoPicState() {
        setNoPicCardStatus();
        setCasting(false);
    }

    /**
     * Scrolls back to the link-users page and sets pageIndex to 0 right away. The no-pic state,
     * which hides the card and disables touch, is applied 1000 ms later.
     */
    public void resetCastView() {
        // 切换到连麦语音
        scrollToLinkUsers();
        pageIndex = 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setNoPicCardStatus();
            }
        }, 1000);
        setCasting(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CastPicManager.getInstance().clearCallback();
    }

    // 结果通知
    public void onEventMainThread(NamePair namePair) {
        CastPicManager.getInstance().sendPrintImage(liveModel.id, namePair.second, namePair.first);
        if (isCreator(UserManager.getInstance().getCurrentUser())) {
            onCastPicEnded();
        }
    }

    /**
     * The pair's second value is stored as the image URL that showPicFullScreenView reads. The
     * creator hides both overlays and records success; the audience displays the picture. Both get
     * the matching cast toast.
     */
    public void onEventMainThread(StringPair stringPair) {
        CastPicManager.getInstance().setImageUrl(stringPair.second);
        boolean isCreator = isCreator(UserManager.getInstance().getCurrentUser());
        if (isCreator) {
            hideLoading();
            hideFailContainer();
            // 主播输出卡照片时埋点
            TrackRadioPicSuccess trackRadioPicSuccess = new TrackRadioPicSuccess();
            trackRadioPicSuccess.live_id = liveModel.id;
            Trackers.sendTrackData(trackRadioPicSuccess);
        } else {
            showCastPic(stringPair.second);
        }
        showCastToast(isCreator);
    }

    /**
     * A cancel notice: resets to the link-users page, then shows the cancel toast for the creator
     * or the audience.
     */
    public void onEventMainThread(EmptyHolder emptyHolder) {
        resetCastView();
        showCancelToast(isCreator(UserManager.getInstance().getCurrentUser()));
    }

    /**
     * Only the creator reacts; count becomes the failedAt status used by the retry tap.
     */
    public void onEventMainThread(CounterModel counterModel) {
        if (isCreator(UserManager.getInstance().getCurrentUser())) {
            onCastFailed(counterModel.count);
        }
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }
}
