/*
 * Plays short videos full screen and lets the viewer act on the feed shown. onCreate reads the
 * launch extras and takes the feed list out of DataCache. It then either fetches a linked feed
 * first or goes straight to startPlayer, which builds the three presenters and asks the video
 * presenter to select and prepare the first feed. From then on the presenters call back through
 * the PlayerCallback and ShortVideoPlayerView methods to fill the views and to show or hide the
 * loading view and cover, while flings seen by the gesture detector move the presenter's position
 * through showPage. Clicks pass through an AspectJ around advice before handleClick acts on them,
 * and onDestroy releases all three presenters.
 */
package com.quavatro.cyvozo.business.shortvideo.player.view;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.DataCache;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.player.entity.UserIncomeEntity;
import com.quavatro.cyvozo.business.shortvideo.player.presenter.ShortVideoGiftPresenter;
import com.quavatro.cyvozo.business.shortvideo.player.presenter.ShortVideoPlayerPresenter;
import com.quavatro.cyvozo.business.shortvideo.player.presenter.ShortVideoPlayerPresenter2;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoCommentView;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoPlayCommentFastInputDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoPlayerFeedbackPopupView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseShareActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The feed's player: plays one short video after another from the list it was opened with
 * (ShortVideoNavigator puts the list under INTENT_PARAM_ALL_FEEDS in DataCache), or the one feed
 * of INTENT_PARAM_FEED_MODEL, or the feed a link names (INTENT_PARAM_USER_ID, INTENT_PARAM_FEED_ID).
 * A swipe up shows the next feed and a swipe down the previous one. ShortVideoPlayerPresenter2
 * drives the video of the feed shown, ShortVideoPlayerPresenter its likes, comments (the panel
 * and the fast input), follow, share, delete and income, ShortVideoGiftPresenter its gift wall.
 */
public class ShortVideoPlayerActivity extends CyvoZoBaseShareActivity implements ShortVideoPlayerView, PlayerCallback,
        ShortVideoActionView, GiftWallListener, View.OnClickListener {
    /**
     * Describes onClick(View) as a method-execution join point; it is built once when the class
     * loads and reused to make the JoinPoint for every click.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        Factory factory = new Factory("ShortVideoPlayerActivity.java", ShortVideoPlayerActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity",
                        "android.view.View", "v", "", "void"), 0);
    }

    /**
     * Created only in startPlayer, so it is still null while a linked feed loads or after an early
     * finish; callers check it for null, and handleClick relies on feedPresenter being set in the
     * same call.
     */
    private ShortVideoPlayerPresenter2 videoPresenter;
    private ShortVideoPlayerPresenter feedPresenter;
    /**
     * Set together with feedPresenter in startPlayer, with rootView as the parent group it is
     * given.
     */
    private ShortVideoGiftPresenter giftPresenter;

    /**
     * The one page root: it is passed to the video presenter as the selected page for every feed
     * and returned by getView, so the same views are refilled on each page change.
     */
    private View rootView;
    private TextureView textureView;
    private SimpleDraweeView coverImage;
    private View loadingView;
    private View liveIcon;
    private SimpleDraweeView portraitImage;
    private TextView nickText;
    private TextView followText;
    private TextView titleText;
    private TextView incomeText;
    private TextView likeText;
    private TextView commentText;
    private View deleteText;
    private GestureDetector gestureDetector;

    /**
     * Read from INTENT_PARAM_FROM_TYPE, -1 when absent; startPlayer chooses the presenter
     * constructor from it, and 4, 5, 6 and 0/1/3 each have their own branch.
     */
    private int fromType;
    private String linkFrom;
    /**
     * Set by onPrepareStart and cleared by onFeedSelected; onResume restarts playback only while
     * it is true, so a feed whose player never began preparing is not started from onResume.
     */
    private boolean playerStarted = false;
    /**
     * The list taken from DataCache in onCreate, or null; startPlayer reads it and falls back to a
     * one-item list of the lone feed.
     */
    private List<FeedUserInfoModel> launchFeeds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_player);
        keepScreenOn();
        // Views and listeners exist before any presenter is built, so callbacks that arrive during
        // startPlayer find them ready.
        initViews();

        fromType = getIntent().getIntExtra("INTENT_PARAM_FROM_TYPE", -1);
        linkFrom = getIntent().getStringExtra("INTENT_PARAM_FEED_LINK_FROM");
        FeedUserInfoModel feed = (FeedUserInfoModel) getIntent().getSerializableExtra("INTENT_PARAM_FEED_MODEL");
        String feedId = getIntent().getStringExtra("INTENT_PARAM_FEED_ID");
        // The list is taken once: a later launch that puts none must not see this one.
        launchFeeds = DataCache.parseList("INTENT_PARAM_ALL_FEEDS", null);
        DataCache.put("INTENT_PARAM_ALL_FEEDS", null);
        // Example: a push link carries only INTENT_PARAM_FEED_ID, so feed and list are both null
        // and the feed is fetched first; with a feed or a list, or with no id at all, startPlayer
        // runs at once and closes the page if there is nothing to play.
        if (feed == null && launchFeeds == null && !TextUtils.isEmpty(feedId)) {
            loadLinkedFeed(getIntent().getStringExtra("INTENT_PARAM_USER_ID"), feedId);
        } else {
            startPlayer(feed);
        }
    }

    /**
     * Looks each view up once after setContentView; the layout must contain every id used here,
     * since the click loop calls setOnClickListener on each lookup result directly.
     */
    private void initViews() {
        rootView = findViewById(R.id.short_video_player_root);
        textureView = (TextureView) findViewById(R.id.short_video_player_texture);
        coverImage = (SimpleDraweeView) findViewById(R.id.short_video_player_cover);
        loadingView = findViewById(R.id.short_video_player_loading);
        liveIcon = findViewById(R.id.short_video_player_live);
        portraitImage = (SimpleDraweeView) findViewById(R.id.short_video_player_portrait);
        nickText = (TextView) findViewById(R.id.short_video_player_nick);
        followText = (TextView) findViewById(R.id.short_video_player_follow);
        titleText = (TextView) findViewById(R.id.short_video_player_title);
        incomeText = (TextView) findViewById(R.id.short_video_player_income);
        likeText = (TextView) findViewById(R.id.short_video_player_like);
        commentText = (TextView) findViewById(R.id.short_video_player_comment);
        deleteText = findViewById(R.id.short_video_player_delete);

        int[] clickable = {R.id.short_video_player_close, R.id.short_video_player_portrait,
                R.id.short_video_player_nick, R.id.short_video_player_follow, R.id.short_video_player_like,
                R.id.short_video_player_comment, R.id.short_video_player_share, R.id.short_video_player_delete,
                R.id.short_video_player_live, R.id.short_video_player_gift, R.id.short_video_player_input};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        // The surface listener hands the texture to the video presenter once it is available; the
        // gesture detector is fed every touch from dispatchTouchEvent.
        textureView.setSurfaceTextureListener(new SurfaceListener());
        gestureDetector = new GestureDetector(this, new SwipeListener());
    }

    /** A feed opened from a link (push or inke:// "feed") is fetched first. */
    private void loadLinkedFeed(String ownerUid, String feedId) {
        // The loading view stays up until the response or the error arrives.
        showLoading();
        // Nothing is requested until subscribe at the end of the chain; observeOn moves both
        // handlers to the main thread so they can touch the views.
        FeedCtrl.getFeed(ownerUid, feedId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<FeedUserInfoModel>>() {
                    @Override
                    public void call(ObjectResponse<FeedUserInfoModel> rsp) {
                        // The page may have closed while the request ran; then the response is
                        // dropped and no view is touched.
                        if (isFinishing()) {
                            return;
                        }
                        hideLoading();
                        // A null, failed or empty response means the feed is gone, so the user is
                        // told and the page closes instead of playing nothing.
                        if (rsp == null || !rsp.isSuccess() || rsp.getData() == null) {
                            ToastUtils.show(getString(R.string.short_video_player_feed_gone));
                            finish();
                            return;
                        }
                        // The fetched feed becomes the lone feed; launchFeeds is null on this
                        // path, so startPlayer wraps it in a one-item list.
                        startPlayer(rsp.getData());
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isFinishing()) {
                            return;
                        }
                        hideLoading();
                        // A failed request closes the page with no message.
                        finish();
                    }
                }).subscribe(new DefaultSubscriber("ShortVideoPlayerActivity.loadLinkedFeed()"));
    }

    /**
     * Picks the player model the way the launch asks for it: type 5 (hot tab) pages through the
     * tab's feeds, types 0, 1 and 3 (user pages) through a user's list, a list of another type
     * through that list, and a lone feed (hall recommend, message, link) plays alone.
     */
    private void startPlayer(FeedUserInfoModel feed) {
        List<FeedUserInfoModel> feeds = launchFeeds;
        int position = getIntent().getIntExtra("INTENT_PARAM_FROM_POSITION", 0);
        // A start position outside the list is reset to 0: with 3 feeds and position 5, playback
        // begins at the first feed.
        if (feeds != null && (position < 0 || position >= feeds.size())) {
            position = 0;
        }
        if (fromType == 5 && feeds != null) {
            // Only the hot-tab branch passes this second position, defaulting to 0.
            int startPosition = getIntent().getIntExtra("INTENT_PARAM_START_POSITION", 0);
            videoPresenter = new ShortVideoPlayerPresenter2(this, position, startPosition, feed, feeds, fromType);
        } else if (feeds == null || feeds.isEmpty()) {
            // With no list a lone feed is required; without one the page closes before any
            // presenter exists, and onDestroy's null checks then skip them.
            if (feed == null) {
                finish();
                return;
            }
            // The lone feed is wrapped in a one-item list at position 0, so the list-based
            // constructor serves every source other than 4 and 6.
            feeds = new ArrayList<>();
            feeds.add(feed);
            position = 0;
            videoPresenter = fromType == 4 || fromType == 6
                    ? new ShortVideoPlayerPresenter2(this, feed, fromType, linkFrom, 0)
                    : new ShortVideoPlayerPresenter2(this, feeds, null, 0, 0);
        } else if (fromType == 0 || fromType == 1 || fromType == 3) {
            UserModel user = (UserModel) getIntent().getSerializableExtra("INTENT_PARAM_USER_MODEL");
            videoPresenter = new ShortVideoPlayerPresenter2(this, feeds, user, position, fromType);
        } else {
            // The launch feed wins over the list item at position when both exist, and the
            // presenter gets its own copy of the list.
            videoPresenter = new ShortVideoPlayerPresenter2(this, feed != null ? feed : feeds.get(position),
                    new ArrayList<>(feeds), position, fromType);
        }
        // The feed the action and gift presenters start with: the launch feed when given,
        // otherwise the list item at the checked position.
        FeedUserInfoModel first = feed != null ? feed : feeds.get(position);
        feedPresenter = new ShortVideoPlayerPresenter(this, this, first, fromType);
        // Paired with unregisterListeners in onDestroy.
        feedPresenter.registerListeners();
        giftPresenter = new ShortVideoGiftPresenter(this, this, this, first, (ViewGroup) rootView);

        // These three calls run once per launch in this order: select the feed at the presenter's
        // position, bind the root view as its page, then prepare the player; the surface callback
        // calls preparePlayer again once the texture is available.
        videoPresenter.selectFeed(videoPresenter.position);
        videoPresenter.onPageSelected(rootView);
        videoPresenter.preparePlayer();
    }

    /** Shows the feed at position, when there is one. */
    private void showPage(int position) {
        // Out-of-range positions are ignored: a swipe down on the first feed asks for -1 and a
        // swipe up on the last asks for the list size, and neither changes the page.
        if (videoPresenter == null || position < 0) {
            return;
        }
        List<FeedUserInfoModel> feeds = videoPresenter.getFeeds();
        if (feeds == null || position >= feeds.size()) {
            return;
        }
        // The presenter's position is written before onPageSelected gets the same root view again,
        // and setCover compares against this field; neighbours are preloaded last.
        videoPresenter.position = position;
        videoPresenter.onPageSelected(rootView);
        videoPresenter.preloadNeighbors(position);
    }

    // ------------------------------------------------------------------ PlayerCallback

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindPage(View page, FeedUserInfoModel feed) {
        if (feed == null) {
            return;
        }
        // The presenter's nickname wins once the presenter exists; before that the feed's own
        // nickname is used.
        nickText.setText(feedPresenter != null ? feedPresenter.getNickname() : feed.nickname);
        // An empty title falls back to the description.
        titleText.setText(TextUtils.isEmpty(feed.title) ? feed.desc : feed.title);
        loadImage(portraitImage, ImageUrlBuilder.resolveUrl(feed.portrait));
        // The cover URL is read from the feed's content JSON under cover_url; the cover stays
        // visible until onRenderStart or onLocalPlayStart hides it.
        loadImage(coverImage, ShortVideoFeedUtils.parseJsonField(feed.content, "cover_url"));
        coverImage.setVisibility(View.VISIBLE);
        updateLikeState(feed.likeCount, feed.is_liked == 1);
        commentText.setText(getString(R.string.short_video_player_comments, feed.commentsCount));
        // Delete shows only when the signed-in uid equals the feed owner's uid.
        deleteText.setVisibility(UserManager.getInstance().getUid() == feed.uid ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFeedSelected() {
        // A newly selected feed has not begun preparing, so onResume will not restart it until
        // onPrepareStart runs.
        playerStarted = false;
        if (feedPresenter != null && videoPresenter != null && videoPresenter.getCurrentFeed() != null) {
            // Popups of the previous feed close first, then the action and gift presenters are
            // pointed at the new feed before its follow state and income are asked for.
            feedPresenter.dismissPopups();
            feedPresenter.setFeed(videoPresenter.getCurrentFeed());
            giftPresenter.setFeed(videoPresenter.getCurrentFeed());
            feedPresenter.refreshFollowState();
            feedPresenter.loadIncome();
        }
    }

    @Override
    public void onPrepareStart() {
        playerStarted = true;
        showLoading();
    }

    @Override
    public void onRenderStart() {
        hideLoading();
        // The first rendered frame replaces the cover.
        coverImage.setVisibility(View.GONE);
    }

    @Override
    public void onPlayReady() {
        // the feed's config may ask for the feedback tip (its guide) once a video plays
        if (feedPresenter != null && RecordResourceManager.getInstance().isGuideEnabled()) {
            // The tip view must exist in the layout; its title comes from the guide config that
            // enabled it.
            ShortVideoPlayerFeedbackPopupView tip = (ShortVideoPlayerFeedbackPopupView) findViewById(R.id.short_video_player_feedback_tip);
            tip.setTitle(RecordResourceManager.getInstance().config.guide.title);
            feedPresenter.showFeedbackTip(tip);
        }
    }

    @Override
    public void onLocalPlayStart() {
        hideLoading();
        coverImage.setVisibility(View.GONE);
    }

    @Override
    public void setVideoLayout(boolean rotated, int rotation, int videoWidth, int videoHeight) {
        // Only the rotation is applied; the video width and height are not used here, so the
        // texture keeps its layout size.
        textureView.setRotation(rotated ? rotation : 0);
    }

    @Override
    public void setLiveIconVisibility(int visibility) {
        liveIcon.setVisibility(visibility);
    }

    @Override
    public void setCover(int position, String coverUrl) {
        // Covers for other positions are ignored, since this page has a single cover view, for the
        // feed shown.
        if (videoPresenter != null && position == videoPresenter.position) {
            loadImage(coverImage, coverUrl);
        }
    }

    /** 2: the player is being prepared for the feed shown. */
    @Override
    public void setVisibility(int visibility) {
        // Any other value does nothing; the loading view is hidden only by hideLoading,
        // showProgress and the first-frame callbacks.
        if (visibility == 2) {
            showLoading();
        }
    }

    @Override
    public void showCover() {
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateCover() {
        // Nothing happens when no feed is current yet.
        FeedUserInfoModel feed = videoPresenter == null ? null : videoPresenter.getCurrentFeed();
        if (feed != null) {
            loadImage(coverImage, ShortVideoFeedUtils.parseJsonField(feed.content, "cover_url"));
        }
    }

    // ------------------------------------------------------------------ ShortVideoPlayerView

    @Override
    public void showUserInfo(FeedUserInfoModel feedUserInfoModel, boolean isLiked) {
        updateLikeState(feedUserInfoModel.likeCount, isLiked);
        commentText.setText(getString(R.string.short_video_player_comments, feedUserInfoModel.commentsCount));
    }

    @Override
    public void setFollowState(boolean isFollowed, int status) {
        // status is applied directly as the visibility value; the follow guide is shown only when
        // the button becomes visible.
        followText.setVisibility(status);
        if (feedPresenter != null && status == View.VISIBLE) {
            feedPresenter.showFollowGuide(followText);
        }
    }

    @Override
    public void showIncome(UserIncomeEntity userIncomeEntity) {
        // The presenter's income field decides, not the entity passed in: 0 or less hides the
        // text.
        if (feedPresenter != null && feedPresenter.income > 0) {
            incomeText.setText(getString(R.string.short_video_player_income, feedPresenter.income));
            incomeText.setVisibility(View.VISIBLE);
        } else {
            incomeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showProgress(long cur, boolean show) {
        // cur is not used; only show decides the loading view.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPause2() {
        if (videoPresenter != null) {
            // Marks the start of a pause; onResume adds the paused time back through
            // accumulatePauseTime.
            videoPresenter.recordPauseStart();
        }
    }

    @Override
    public void updateLikeState(long likeCount, boolean liked) {
        likeText.setText(getString(R.string.short_video_player_likes, (int) likeCount));
        // The selected state gives the liked look.
        likeText.setSelected(liked);
    }

    @Override
    public void playLikeAnimation() {
        // The like text jumps to 1.3 times its size and animates back to normal over 300 ms.
        likeText.setScaleX(1.3f);
        likeText.setScaleY(1.3f);
        likeText.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    @Override
    public void onFeedDeleted() {
        ToastUtils.show(getString(R.string.short_video_player_feed_gone));
        finish();
    }

    @Override
    public void onIncomeLoadFailed() {
        incomeText.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------ life cycle

    @Override
    protected void onResume() {
        super.onResume();
        // The paused time is added before playback restarts, and only for a feed whose player
        // began preparing.
        if (videoPresenter != null && playerStarted) {
            videoPresenter.accumulatePauseTime();
            videoPresenter.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause2();
    }

    @Override
    protected void onDestroy() {
        if (videoPresenter != null) {
            // The view-quit record is sent before the player and surface are released and the
            // presenter destroyed.
            videoPresenter.trackFeedViewQuit("1");
            videoPresenter.releasePlayer();
            videoPresenter.releaseSurface();
            videoPresenter.destroy();
        }
        if (feedPresenter != null) {
            feedPresenter.dismissPopups();
            feedPresenter.unregisterListeners();
            feedPresenter.release();
        }
        if (giftPresenter != null) {
            giftPresenter.release();
        }
        // Presenters are released before super.onDestroy runs.
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture detector first and still goes on to the child views, so
        // swipes and double taps also work over the buttons; the detector's result is ignored.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // ------------------------------------------------------------------ clicks

    /**
     * The click goes through RoomVisitorAspect.aroundOnClick (a visitor is sent to login), and
     * handleClick is reached via ShortVideoPlayerActivityClosure.
     */
    @Override
    public void onClick(View v) {
        // The join point carries this as both the executing object and the target, with the
        // clicked view as its argument; the closure's state array follows the same order:
        // activity, view, join point.
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        Object[] arguments = {this, v, joinPoint};
        RoomVisitorAspect.aspectOf().aroundOnClick(new ShortVideoPlayerActivityClosure(arguments).linkClosureAndJoinPoint(69648));
    }

    /**
     * Close works even before the presenters exist; every other button does nothing until
     * startPlayer has built feedPresenter.
     */
    static final void handleClick(ShortVideoPlayerActivity activity, View v, JoinPoint joinPoint) {
        ShortVideoPlayerPresenter presenter = activity.feedPresenter;
        int id = v.getId();
        if (id == R.id.short_video_player_close) {
            activity.finish();
        } else if (presenter == null) {
            return;
        } else if (id == R.id.short_video_player_like) {
            // false marks a button tap; a double tap on the video passes true.
            presenter.onLikeClicked(false);
        } else if (id == R.id.short_video_player_comment) {
            // After the comment panel reports a change, the feed state is loaded again so the
            // counts refresh.
            presenter.showCommentDialog(new ShortVideoCommentView.CommentUpdateListener() {
                @Override
                public void onCommentsUpdated() {
                    presenter.loadFeedState();
                }
            });
        } else if (id == R.id.short_video_player_input) {
            // The fast input likewise reloads the feed state after a comment is sent.
            presenter.showFastInputDialog(new ShortVideoPlayCommentFastInputDialog.CommentListener() {
                @Override
                public void onCommentSent() {
                    presenter.loadFeedState();
                }
            });
        } else if (id == R.id.short_video_player_gift) {
            activity.giftPresenter.showGiftWall();
        } else if (id == R.id.short_video_player_follow) {
            presenter.subscribeFollowStatus();
        } else if (id == R.id.short_video_player_share) {
            presenter.onPageEnter(activity.linkFrom);
        } else if (id == R.id.short_video_player_delete) {
            presenter.onDeleteClicked();
        } else if (id == R.id.short_video_player_portrait || id == R.id.short_video_player_nick) {
            presenter.goOtherUserHome("feed_play");
        } else if (id == R.id.short_video_player_live) {
            activity.videoPresenter.requestMoreFeeds();
        }
    }

    // ------------------------------------------------------------------ gifts (ShortVideoGiftPresenter)

    /** A gift went out: the wall closes. */
    @Override
    public void onClose() {
        ((GiftWallView) findViewById(R.id.giftwall_delegate)).hide(true);
    }

    /**
     * The gift wall callbacks with empty bodies need no action on this page.
     */
    @Override
    public void onPageSelected2(int position) {
    }

    /** A gift went out: the owner's income shown here is asked again. */
    @Override
    public void onPageChanged(int position) {
        if (feedPresenter != null) {
            feedPresenter.loadIncome();
        }
    }

    @Override
    public void sendGift2(@Nullable GiftSendParam requestParam) {
        // The send goes straight to the gift presenter.
        giftPresenter.sendGift(requestParam);
    }

    @Override
    public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {
    }

    @Override
    public void onHide(boolean hasAnim) {
    }

    @Override
    public void onGiftSelected(int type, GiftModel gift) {
    }

    @Override
    public void onShow2() {
    }

    @Override
    public void onDragStart() {
        giftPresenter.chargeDiamonds();
    }

    @Override
    public void onDragEnd() {
        giftPresenter.openWallet();
    }

    /**
     * An empty URL clears the image, so the previous feed's picture does not remain.
     */
    private static void loadImage(SimpleDraweeView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(view, url, ImageRequest.CacheChoice.DEFAULT);
        } else {
            view.setImageURI((String) null);
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (videoPresenter != null) {
                // The texture is handed over before preparePlayer, which is why the player is
                // prepared again here even though startPlayer already asked.
                videoPresenter.setSurfaceTexture(surface);
                videoPresenter.preparePlayer();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (videoPresenter != null) {
                videoPresenter.releaseSurface();
            }
            // Returning true lets the TextureView release the SurfaceTexture itself once the
            // presenter has let go of it.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /** A swipe up shows the next feed, a swipe down the previous one; a double tap likes. */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum vertical travel, in pixels, for a fling to change the page.
         */
        private static final float MIN_SLIDE_DISTANCE = 120;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the gesture, so later flings and double taps are
            // reported.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Visitors get no double-tap like and no animation.
            if (feedPresenter != null && !UserManager.getInstance().isVisitor()) {
                feedPresenter.onLikeClicked(true);
                playLikeAnimation();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null || videoPresenter == null) {
                return false;
            }
            float dy = e2.getY() - e1.getY();
            // Example: a fling from y=800 to y=600 with 50 px of sideways travel gives dy=-200,
            // which is past 120 and more vertical than horizontal, so the next feed is shown;
            // dy=+200 shows the previous one, and a 100 px move does nothing.
            if (Math.abs(dy) > MIN_SLIDE_DISTANCE && Math.abs(dy) > Math.abs(e2.getX() - e1.getX())) {
                showPage(videoPresenter.position + (dy < 0 ? 1 : -1));
                return true;
            }
            // Short or mostly sideways flings are left unhandled.
            return false;
        }
    }
}
