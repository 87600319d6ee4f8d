/*
 * Shows a channel page: a collapsing header with the channel name, description, creator and viewer
 * counts and either a background image or a looping background video, above a grid of live rooms
 * fetched by channel key, with pull-to-refresh. When the launch parameters carry a stream URL, it
 * also plays that stream in a small floating window whose tap and close handlers post ViewFlags on
 * EventBus and may finish the activity. onLoad reads the parameters, binds the views and sends the
 * first request. requestChannelData fills hallItems and the header fields that the share dialog
 * later reads. The two static VideoPlayer instances are created lazily once their TextureView
 * surfaces exist, reattached in onResume, detached in onHide and released in onRelease.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.live.ChannelInfoItem;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.activity.NewChannelActivity;
import com.quavatro.cyvozo.business.room.ui.adapter.ChannelAdapter;
import com.quavatro.cyvozo.business.room.ui.dialog.ChannelShareDialog;
import com.quavatro.cyvozo.business.room.ui.params.ViewFlags;
import com.quavatro.cyvozo.business.room.ui.params.VisibilityFlags;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchManager;
import com.quavatro.cyvozo.business.user.visitor.annotation.LoginSource;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveFloatClose;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecChannelGather;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

public class NewChannelView extends CyvoZoBaseView implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Set to true when the header surface becomes available and a background movie URL is already
     * known.
     */
    private boolean headVideoStarted;
    private TextureView liveTextureView;
    private TextureView headLiveTextureView;
    private ChannelRoundView liveRoundView;
    private TextView creatorsView;
    private TextView visitorsView;
    private TextView titleView;
    private TextView headTitleView;
    private TextView descView;
    private View dividerView;
    private ImageView shareButton;
    private ImageView backButton;

    private ChannelAdapter channelAdapter;
    RecyclerView recyclerView;
    private LinearLayout closeLiveButton;
    private LinearLayout creatorsVisitorsContainer;
    private SimpleDraweeView headBgImage;
    private View flContainer;

    private String channelDesc;
    /**
     * One list reused for every response: it is cleared and refilled in place, then handed to the
     * adapter, so the adapter and this view hold the same instance.
     */
    private ArrayList<HallItemModel> hallItems = new ArrayList<>();
    private String channelName;
    private String shareTitle;
    /**
     * Passed to the share dialog as its enter kind.
     */
    private String sourceTag = "channel";
    private String shareUrl;
    private String bgImageUrl;
    /**
     * Updated by the scroll listener in onLoad on every scroll-state change.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean scrollIdle = true;
    /**
     * Time when a drag began after the list had been idle; a drag that continues without going
     * idle keeps the earlier value.
     */
    private long lastScrollTime;
    // 0 expanded, 1 collapsed, 2 partly collapsed
    private int appBarState;
    /**
     * Launch parameters taken from the ViewParam by readParam; nearly every method dereferences
     * it, so it must be set before the rest of onLoad runs.
     */
    private NewChannelActivity.Param param;
    /**
     * Background movie URL from the latest response; if empty, the header shows the static image
     * instead of the video.
     */
    private String bgMovieUrl;
    /**
     * Surfaces wrapping the TextureViews' SurfaceTextures; each is created when its texture
     * becomes available and released and nulled when it is destroyed.
     */
    private Surface headSurface;
    private Surface floatSurface;
    /**
     * True once the floating stream has been started on its surface, and false after it is closed
     * or hidden by a VisibilityFlags event; it decides whether back and tap post a ViewFlags
     * event.
     */
    private boolean floatPlaying;
    private Subscription channelSubscription;

    /**
     * Size of the floating stream's video, written by FloatVideoEventListener; because the fields
     * are static they outlive this instance.
     */
    private static int videoWidth;
    private static int videoHeight;

    /**
     * Static join-point description of onClickShare, built once in the static initializer and
     * passed to VisitorAspect on each share click.
     */
    private static JoinPoint.StaticPart shareClickPoint;

    /**
     * Static, so one player of each kind exists per process and is shared by every instance of
     * this view; ensureFloatPlayer and ensureHeadPlayer create them and onRelease sets them back
     * to null.
     */
    private static VideoPlayer floatPlayer = null;
    private static VideoPlayer headPlayer = null;

    /**
     * Bound to the main looper, so the header and adapter updates it runs always happen on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        initAspectStatics();
    }

    /**
     * Describes onClickShare (private modifier, NewChannelView owner, one View parameter named
     * view, void return) as a method-execution join point, so the aspect sees this method when
     * onClickShare builds a JoinPoint from it.
     */
    private static void initAspectStatics() {
        Factory factory = new Factory("NewChannelView.java", NewChannelView.class);
        shareClickPoint = factory.makeSJP("method-execution", factory
                .makeMethodSig("2", "onClickShare", "com.quavatro.cyvozo.business.room.ui.view.NewChannelView", "android.view.View",
                        "view", "", "void"), 600);
    }

    public NewChannelView(Context context) {
        super(context);
    }


    @Override
    public void onLoad() {
        super.onLoad();
        // Must come first, because the adapter below and every listener read fields of param.
        readParam();

        setContentView(R.layout.new_channel_layout);
        backButton = (ImageView) findViewById(R.id.new_channel_back);
        shareButton = (ImageView) findViewById(R.id.new_channel_share_btn);
        titleView = (TextView) findViewById(R.id.new_channel_title);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Unselected icons match the expanded header; the offset listener flips them to selected
        // when the bar fully collapses.
        backButton.setSelected(false);
        shareButton.setSelected(false);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        headBgImage = (SimpleDraweeView) findViewById(R.id.new_channel_head_bg);
        headTitleView = (TextView) findViewById(R.id.new_channel_head_title);
        descView = (TextView) findViewById(R.id.new_channel_desc);
        creatorsView = (TextView) findViewById(R.id.new_channel_creators);
        visitorsView = (TextView) findViewById(R.id.new_channel_visitors);

        dividerView = findViewById(R.id.new_channel_divider);

        liveTextureView = (TextureView) findViewById(R.id.channel_live);

        headLiveTextureView = (TextureView) findViewById(R.id.new_channel_head_live);
        liveRoundView = (ChannelRoundView) findViewById(R.id.channel_live_container);

        flContainer = findViewById(R.id.fl_container);
        closeLiveButton = (LinearLayout) findViewById(R.id.channel_live_close);

        creatorsVisitorsContainer = (LinearLayout) findViewById(R.id.new_channel_cre_vis_container);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // The list's size does not depend on adapter contents, so the RecyclerView can skip
        // relayout of itself on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Builds the adapter from the launch parameters, passing the channel tab key in two
        // argument positions.
        channelAdapter = new ChannelAdapter(getContext(), "", param.channelTabKey, "0", param.resourceBg, param.resourceBgColor,
                param.gradientColor, param.resourceIcon, param.resourceText, param.channelTabKey, param.from);
        recyclerView.setAdapter(channelAdapter);
        recyclerView.addItemDecoration(new GridItemDecoration(getContext()));
        // Two-column grid that replaces the linear manager set above.
        final SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // View type 1 spans one of the two columns, so two such cells share a row; for
                // example a header of another type at position 0 gets span 2 and fills the row
                // alone.
                if (channelAdapter != null) {
                    // view type 1 takes one column, every other type the full row
                    switch (channelAdapter.getItemViewType(position)) {
                        case 1:
                            return 1;
                        default:
                            return 2;
                    }
                } else {
                    // With no adapter every position takes the full span count, so the grid
                    // behaves like a single column.
                    return layoutManager.getSpanCount();
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                // Records the start time only on the transition from idle to dragging, not when a
                // fling turns back into a drag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && scrollIdle) {
                    lastScrollTime = System.currentTimeMillis();
                }

                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                // Returning true lets the animator rebind the existing ViewHolder on change
                // notifications instead of cross-fading into a second one, which avoids flicker
                // when notifyDataSetChanged refreshes cells.
                return true;
            }
        };
        recyclerView.setItemAnimator(itemAnimator);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Three bands: an offset of 0 is fully expanded (state 0); an absolute offset at
                // or beyond the total scroll range is fully collapsed (state 1); anything between
                // is partial (state 2). For example, with a range of 300px an offset of -120 gives
                // state 2. Each branch checks appBarState so the views change only once per
                // transition, not on every offset callback.
                if (verticalOffset == 0) {
                    if (appBarState != 0) {
                        appBarState = 0;
                        // Pull-to-refresh is enabled only when the header is fully expanded, so a
                        // downward swipe in the middle of a collapse scrolls the bar instead of
                        // refreshing.
                        swipeRefreshLayout.setEnabled(true);

                        titleView.setVisibility(View.GONE);
                        backButton.setSelected(false);
                        shareButton.setSelected(false);
                        headTitleView.setVisibility(View.VISIBLE);
                        creatorsVisitorsContainer.setVisibility(View.VISIBLE);
                        // The description and its divider come back only when the last response
                        // supplied a description; otherwise they stay hidden.
                        if (!TextUtils.isEmpty(channelDesc)) {
                            descView.setVisibility(View.VISIBLE);
                            dividerView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != 1) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(channelName);
                        appBarState = 1;
                        swipeRefreshLayout.setEnabled(false);
                        backButton.setSelected(true);
                        shareButton.setSelected(true);
                        headTitleView.setVisibility(View.GONE);
                        creatorsVisitorsContainer.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        descView.setVisibility(View.GONE);
                    }
                } else {
                    if (appBarState != 2) {
                        // Header views are hidden only in the collapsed state, so they need
                        // restoring only when coming from state 1; coming from state 0 they are
                        // already visible.
                        if (appBarState == 1) {
                            titleView.setVisibility(View.GONE);
                            headTitleView.setVisibility(View.VISIBLE);
                            creatorsVisitorsContainer.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(channelDesc)) {
                                descView.setVisibility(View.VISIBLE);
                                dividerView.setVisibility(View.VISIBLE);
                            }
                        }
                        appBarState = 2;
                        swipeRefreshLayout.setEnabled(false);
                        backButton.setSelected(false);
                        shareButton.setSelected(false);
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.new_channel_swipe_refresh_layout);
        // Scales the spinner in and moves its start and end offsets to -20px and 200px.
        swipeRefreshLayout.setProgressViewOffset(true, -20, 200);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug("刷新频道列表");
                // Refresh is ignored when there is no channel key, so the spinner is never shown
                // for a request that would not be sent.
                if (!TextUtils.isEmpty(param.channelTabKey)) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                    requestChannelData(param.channelTabKey);
                }
            }
        });

        titleView.setVisibility(View.GONE);
        // The header listener is always installed; the floating one is installed only when a
        // stream URL is present.
        headLiveTextureView.setSurfaceTextureListener(new HeadSurfaceListener());
        // First load of the grid; later loads come from pull-to-refresh.
        requestChannelData(param.channelTabKey);
        // The whole floating-window setup, including EventBus registration, happens only when the
        // launch parameters carry a stream URL.
        if (!TextUtils.isEmpty(param.streamUrl)) {
            flContainer.setVisibility(VISIBLE);
            liveTextureView.setSurfaceTextureListener(new FloatSurfaceListener());
            // Outline clipping exists from API 21, so older devices show square corners.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                liveTextureView.setOutlineProvider(new RoundOutlineProvider(8.0F));
                liveTextureView.setClipToOutline(true);
            }
            liveTextureView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap posts an invisible ViewFlags and sends a report built from
                    // currentLiveInfo only while the stream is playing; in both cases the page is
                    // then finished.
                    if (floatPlaying) {
                        ViewFlags flags = new ViewFlags();
                        flags.visible = false;
                        EventBus.getDefault().post(flags);
                        LiveTrackReporter.sendLiveViewDefault(param.currentLiveInfo.id, param.currentLiveInfo.creator.id, "live_float", "0", param.currentLiveInfo.online_users, param.currentLiveInfo.distance, "live", "click", param.currentLiveInfo.token, "");
                    }
                    // The cast fails if the context is not an Activity; the throwable is only
                    // logged, so the page stays open in that case.
                    try {
                        ((Activity) getContext()).finish();
                    } catch (Throwable e) {
                        Logger.error(e.getMessage());
                    }
                }
            });
            closeLiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing stops the floating stream and hides its container, then posts a
                    // ViewFlags with both visible and enabled set.
                    if (!TextUtils.isEmpty(param.streamUrl)) {
                        Trackers.sendTrackData(new TrackLiveFloatClose());
                        floatPlaying = false;
                        // The display is detached only while playing; stop is then called either
                        // way.
                        if (floatPlayer != null && floatPlayer.isPlaying()) {
                            floatPlayer.setDisplay((SurfaceHolder) null);
                        }

                        floatPlayer.stop();
                        flContainer.setVisibility(GONE);

                        ViewFlags flags = new ViewFlags();
                        flags.visible = true;
                        flags.enabled = true;
                        EventBus.getDefault().post(flags);
                    }
                }
            });
            // Registration pairs with the unregister in onRelease and lets onEventMainThread
            // receive VisibilityFlags.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onResume() {
        super.onResume();
        TrackRecChannelGather channelGather = new TrackRecChannelGather();
        // The enter field is the recommend tab key when no stream was passed in, and "live"
        // otherwise.
        channelGather.enter = TextUtils.isEmpty(param.streamUrl) ? param.recommendTabKey : "live";
        channelGather.page_key = param.channelTabKey;
        Trackers.sendTrackData(channelGather);
        // Restarts the floating stream on each resume while its container is visible;
        // playFloatStream only calls start when the player is not already playing.
        if (flContainer.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(param.streamUrl)) {
            playFloatStream(param.streamUrl);
            // The display is reattached only when a surface exists and RoomManager reports no call
            // in progress.
            if (floatPlayer != null && floatSurface != null && !RoomManager.ins().isPhoning) {
                floatPlayer.setDisplay(floatSurface);
            }
        }
        // Reattaches the header video on resume under the same conditions as the floating one,
        // provided a background movie is known.
        if (!TextUtils.isEmpty(bgMovieUrl) && headPlayer != null && headSurface != null && !RoomManager.ins().isPhoning) {
            headPlayer.setDisplay(headSurface);
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        // Detaches surfaces from players that are still playing when the page is hidden; the
        // players keep running and onResume reattaches them.
        if (!TextUtils.isEmpty(param.streamUrl)) {
            if (floatPlayer != null && floatPlayer.isPlaying()) {
                floatPlayer.setDisplay((SurfaceHolder) null);
            }
        }

        if (!TextUtils.isEmpty(bgMovieUrl)) {
            if (headPlayer != null && headPlayer.isPlaying()) {
                headPlayer.setDisplay((SurfaceHolder) null);
            }
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // The floating player is stopped, released and nulled only when this page was given a
        // stream URL; the header player below is released in all cases.
        if (!TextUtils.isEmpty(param.streamUrl)) {
            if (floatPlayer != null) {
                floatPlayer.setDisplay((Surface) null);
                floatPlayer.stop();
                floatPlayer.release();
                floatPlayer = null;
            }
        }

        // Unsubscribing stops a pending channel request from updating views after release.
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);

        if (headPlayer != null) {
            headPlayer.setDisplay((Surface) null);
            headPlayer.stop();
            headPlayer.release();
            headPlayer = null;
        }
    }


    /**
     * Called on the main thread by the EventBus onEventMainThread naming convention. When visible
     * is set, it stops and resets the floating player and hides its container; when enabled is
     * set, it finishes the hosting activity.
     */
    public void onEventMainThread(VisibilityFlags flags) {

        if (flags != null) {

            if (flags.visible) {
                floatPlaying = false;
                if (floatPlayer != null && floatPlayer.isPlaying()) {
                    floatPlayer.setDisplay((SurfaceHolder) null);
                }
                floatPlayer.stop();
                floatPlayer.reset();
                flContainer.setVisibility(View.GONE);
            }

            if (flags.enabled) {
                ((Activity) getContext()).finish();
            }

        }

    }

    /**
     * Requests the channel's rooms, builds one HallItemModel per accepted live, then updates the
     * header and adapter through mainHandler. The returned list is the shared hallItems, or null
     * when the response fails or has a non-zero dm_error.
     */
    private void requestChannelData(final String tabKey) {
        // 0 when no user is logged in; otherwise the current user's gender plus one, so a gender
        // value of 0 sends 1.
        int param = 0;

        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getCurrentUser() != null) {
            param = UserManager.getInstance().getCurrentUser().gender + 1;
        }

        Observable<ObjectResponse<HomePageResultModel>> observable = SearchManager.getInstance().getHomePageByGender(tabKey, param);
        // Results are observed on the main thread, so the map below and the view calls in it run
        // on the UI thread.
        channelSubscription = observable.observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ObjectResponse<HomePageResultModel>, ArrayList<HallItemModel>>() {
                    @Override
                    public ArrayList<HallItemModel> call(ObjectResponse<HomePageResultModel> rsp) {
                        ArrayList<HallItemModel> list = null;
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            final HomePageResultModel homePageResultModel = rsp.getData();
                            // A non-zero dm_error leaves the list, header and adapter unchanged,
                            // and the map returns null.
                            if (homePageResultModel != null && homePageResultModel.dm_error == 0) {
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                int visitors = 0;
                                int creators = 0;
                                // hallItems is cleared only when the response has a lives list;
                                // with no lives the previous items stay in place.
                                if (homePageResultModel.lives != null && hallItems != null) {
                                    hallItems.clear();
                                    int liveIndex = 1;
                                    for (LiveModel liveModel : homePageResultModel.lives) {
                                        // Keeps a live only if its creator is present with a
                                        // non-zero id and its type is blank or anything but
                                        // "game". For example, three lives with the second of type
                                        // "game" give two items at positions 1 and 2, a creator
                                        // count of 2, and a viewer sum of the two kept lives'
                                        // online_users.
                                        if (liveModel.creator != null && liveModel.creator.id != 0 &&
                                                (StringUtils.isBlank(liveModel.live_type) || !"game".equals(liveModel.live_type))) {
                                            HallItemModel model = new HallItemModel();
                                            model.type = 0;
                                            // Every kept live has its status set to 1 before it is
                                            // wrapped.
                                            liveModel.status = 1;
                                            model.live = liveModel;
                                            model.position = liveIndex;
                                            liveIndex++;
                                            visitors += liveModel.online_users;
                                            creators++;
                                            hallItems.add(model);
                                        }
                                    }
                                }
                                final int _creators = creators;
                                final int _visitors = visitors;
                                // Posting defers the header and adapter update to a later turn of
                                // the main loop, after this map step returns; the counts are
                                // copied into final locals for the Runnable.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChannelInfoItem info = homePageResultModel.infos;
                                        if (info != null) {
                                            shareUrl = info.share_url;
                                            bgMovieUrl = info.bg_mov;

                                            // The header shows either the video surface or the
                                            // static image, depending on whether this response has
                                            // a background movie.
                                            if (TextUtils.isEmpty(bgMovieUrl)) {
                                                headLiveTextureView.setVisibility(View.GONE);
                                                headBgImage.setVisibility(View.VISIBLE);
                                            } else {
                                                headBgImage.setVisibility(View.GONE);
                                                headLiveTextureView.setVisibility(View.VISIBLE);
                                            }

                                            if (!TextUtils.isEmpty(info.bg_img)) {
                                                ImageLoader.displayImage(headBgImage, ImageUrlBuilder.buildOriginUrl(info.bg_img), ImageRequest.CacheChoice.DEFAULT);
                                                bgImageUrl = info.bg_img;
                                            }

                                            if (!TextUtils.isEmpty(info.name)) {
                                                headTitleView.setText(info.name);
                                                channelName = info.name;
                                                // The share title ends with the creator count from
                                                // this response, so it is rebuilt on every load that
                                                // supplies a name.
                                                shareTitle = "音泡频道 | " + channelName + " - " + _creators + "人正在直播";
                                            }

                                            if (!TextUtils.isEmpty(info.desc)) {
                                                dividerView.setVisibility(View.VISIBLE);
                                                descView.setVisibility(View.VISIBLE);
                                                descView.setText(info.desc);
                                                channelDesc = info.desc;
                                            } else {
                                                dividerView.setVisibility(View.GONE);
                                                descView.setVisibility(View.GONE);
                                                channelDesc = null;
                                            }

                                            // Starts the looping header movie now if the header
                                            // surface already exists; otherwise
                                            // HeadSurfaceListener starts it when the surface
                                            // becomes available.
                                            if (!TextUtils.isEmpty(bgMovieUrl)) {
                                                playHeadStream(bgMovieUrl);
                                                if (headPlayer != null && headSurface != null && !RoomManager.ins().isPhoning) {
                                                    headPlayer.setDisplay(headSurface);
                                                }
                                            }
                                        } else {
                                            // Without channel info, the name comes from the launch
                                            // parameters' resource text; NewChannelView.this is
                                            // needed because the local int param hides the field.
                                            headTitleView.setText(NewChannelView.this.param.resourceText);
                                            channelName = NewChannelView.this.param.resourceText;
                                            shareTitle = "音泡频道 | " + channelName + " - " + _creators + "人正在直播";
                                            dividerView.setVisibility(View.GONE);
                                            descView.setVisibility(View.GONE);
                                            channelDesc = null;
                                        }

                                        // Counts are written only when there is at least one item,
                                        // so an empty channel keeps whatever text the counters had
                                        // before.
                                        if (!CollectionUtils.isEmpty(hallItems)) {
                                            creatorsView.setText(_creators + "人在播");
                                        }

                                        if (!CollectionUtils.isEmpty(hallItems)) {
                                            visitorsView.setText(_visitors + "人在看");
                                        }
                                        // The adapter receives the same list instance that was
                                        // just refilled.
                                        channelAdapter.setItems(hallItems);
                                        channelAdapter.notifyDataSetChanged();
                                    }
                                });
                                list = hallItems;
                            }
                        }
                        return list;
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("NewChannelActivity_requestData"));
    }

    /**
     * Leaves param null when no ViewParam was supplied.
     */
    private void readParam() {
        ViewParam viewParam = getViewParam();
        if (viewParam != null) {
            param = (NewChannelActivity.Param) viewParam.data;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_channel_back:
                // Back posts an invisible ViewFlags only while the floating stream plays, then
                // finishes the activity; a context that is not an Activity is only logged.
                if (!TextUtils.isEmpty(param.streamUrl) && floatPlaying) {
                    ViewFlags flags = new ViewFlags();
                    flags.visible = false;
                    EventBus.getDefault().post(flags);
                }
                try {
                    ((Activity) getContext()).finish();
                } catch (Throwable e) {
                    Logger.error(e.getMessage());
                }
                break;
            case R.id.new_channel_share_btn:
                onClickShare(v);
                break;
            default:
                break;
        }
    }

    /**
     * Does not show the dialog itself: it packs this view, the clicked View and a JoinPoint into a
     * closure and hands it to VisitorAspect.aroundBlackList, which decides whether the closure
     * runs showShareDialog.
     */
    @LoginSource(
            source = "SHARE"
    )
    private void onClickShare(@NonNull View v) {
        JoinPoint point = Factory.makeJP(shareClickPoint, this, this, v);
        VisitorAspect aspect = VisitorAspect.getInstance();
        Object[] args = {this, v, point};
        aspect.aroundBlackList(new NewChannelViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    // Body of onClickShare, run by the visitor aspect through the closure
    static final void showShareDialog(NewChannelView channelView, View view, JoinPoint point) {
        // Reads the share title, description, image and URL from the last response; before any
        // response they are still null.
        ChannelShareDialog shareDialog = new ChannelShareDialog((Activity) channelView.getContext(), false, channelView.shareTitle, channelView.channelDesc, channelView
                .bgImageUrl, channelView.shareUrl);
        shareDialog.setShareType(0);
        shareDialog.setEnterKind(channelView.sourceTag);
        // An exception from show() is only printed, so a failed dialog leaves the page unchanged.
        try {
            shareDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Puts a 3dp gap to the left and right of every cell and 6dp below it; at a density of 2 that
     * is 6px on each side and 12px below.
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        GridItemDecoration(Context context) {

            spacing = DensityUtils.dp2px(context, 3.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing * 2;
        }
    }


    /**
     * Maps share result codes to MessageDispatcher messages: 200 counts as success, 201 as cancel
     * and 202 as failure; any other code is ignored.
     */
    public ShareListener.ShareCallback shareCallback = new ShareListener.ShareCallback() {


        @Override
        public void onStart(ShareTarget shareTarget) {

        }

        @Override
        protected void onComplete(ShareTarget shareTarget, int code, Throwable error) {
            switch (code) {
                case 200: {
                    onShareSuccess(shareTarget, code);
                    break;
                }
                case 201: {
                    onShareCancel(shareTarget);
                    break;
                }
                case 202: {
                    onShareFailed(shareTarget, code, error);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onMessage(ShareTarget shareTarget, String data) {
        }

        // Each platform has its own message id; both WeChat targets share one id. QQ and QZONE
        // send a text, while SINA and WeChat send a null text with a different second argument.
        private void onShareSuccess(ShareTarget target, int type) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");
            } else if (target == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");
            } else if (target == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(50001, 5, 0, null);
            } else if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            }
        }

        // Failure messages carry the error's toString(); SINA and WeChat add a prefix text before
        // it.
        private void onShareFailed(ShareTarget target, int type, Throwable error) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 4, 0, error.toString());
            } else if (target == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 4, 0, error.toString());
            } else if (target == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, "发生异常:" + error.toString());
            } else if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + error.toString());
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + error.toString());
            }
        }

        // The SINA cancel message carries its own text, while the other platforms share one text.
        private void onShareCancel(ShareTarget target) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "没有验证-验证完后分享-取消分享");
            } else if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            }
        }
    };

    /**
     * Fits the video into a 110dp by 145dp box, and only once both video dimensions are known and
     * non-zero, the player exists and the round view has layout params.
     */
    private void updateVideoSize() {
        if (liveRoundView != null && floatPlayer != null && videoWidth != 0 && videoHeight != 0 && liveRoundView.getLayoutParams() != null) {
            int width = DensityUtils.dp2px(ResourceUtils.getAppContext(), 110.0F);
            int height = DensityUtils.dp2px(ResourceUtils.getAppContext(), 145.0F);
            liveRoundView.setRealHW(width, height, videoWidth, videoHeight);
        }
    }

    /**
     * Creates the floating player once; later calls keep the existing static player and do not
     * rebind its surface or listener.
     */
    private void ensureFloatPlayer() {
        if (floatPlayer == null) {
            floatPlayer = new VideoPlayer(ResourceUtils.getAppContext());
            floatPlayer.setDisplay((Surface) null);
            floatPlayer.setDisplay(floatSurface);
            floatPlayer.setEventListener(new FloatVideoEventListener(this));
        }
    }

    /**
     * Holds the view weakly, so a player that outlives this page does not keep the page in memory;
     * events after the view is collected are ignored.
     */
    private static class FloatVideoEventListener implements VideoEvent.EventListener {

        private WeakReference<NewChannelView> activityRef;

        FloatVideoEventListener(NewChannelView base) {
            this.activityRef = new WeakReference<>(base);
        }

        @Override
        public void onVideoEvent(int event) {
            if (activityRef == null) {
                return;
            }
            NewChannelView activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (event) {
                // On event 6, the player's current video size is copied into the static fields,
                // then the corners are rounded and the window resized.
                case 6:
                    videoWidth = floatPlayer.ijkMediaPlayer.getVideoWidth();
                    videoHeight = floatPlayer.ijkMediaPlayer.getVideoHeight();
                    activity.liveRoundView.setRoundLayoutRadius(8.0F);
                    activity.updateVideoSize();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Creates the header player once, with the same reuse rule as ensureFloatPlayer.
     */
    private void ensureHeadPlayer() {
        if (headPlayer == null) {
            headPlayer = new VideoPlayer(ResourceUtils.getAppContext());
            headPlayer.setDisplay((Surface) null);
            headPlayer.setDisplay(headSurface);
            headPlayer.setEventListener(new HeadVideoEventListener(this));
        }
    }

    private static class HeadVideoEventListener implements VideoEvent.EventListener {

        private WeakReference<NewChannelView> activityRef;

        HeadVideoEventListener(NewChannelView base) {
            this.activityRef = new WeakReference<>(base);
        }

        @Override
        public void onVideoEvent(int event) {
            if (activityRef == null) {
                return;
            }
            NewChannelView activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every header player event is ignored once the view reference has been checked.
            switch (event) {
                default:
                    break;
            }
        }
    }

    /**
     * Synchronized on this view; it ensures the player exists, sets the URL, and calls start only
     * when the player is not already playing, so calling it again, as onResume does, does not
     * restart a running stream.
     */
    private synchronized void playFloatStream(String mStreamAddr) {
        ensureFloatPlayer();

        if (!TextUtils.isEmpty(mStreamAddr)) {
            floatPlayer.setStreamUrl(mStreamAddr, false);
            if (!floatPlayer.isPlaying()) {
                floatPlayer.start();
            }
        }
    }

    /**
     * Same as playFloatStream, but turns on looping so the background movie repeats.
     */
    private synchronized void playHeadStream(String mStreamAddr) {
        ensureHeadPlayer();

        if (!TextUtils.isEmpty(mStreamAddr)) {
            headPlayer.setStreamUrl(mStreamAddr, false);
            headPlayer.setLoopPlay(true);
            if (!headPlayer.isPlaying()) {
                headPlayer.start();
            }
        }
    }

    /**
     * Wraps the header SurfaceTexture in a Surface, attaches it to the header player and, if a
     * background movie is already known, starts it. If the movie URL arrives later,
     * requestChannelData starts it instead.
     */
    private class HeadSurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            if (surfaceTexture != null) {
                headSurface = new Surface(surfaceTexture);
                ensureHeadPlayer();
                if (headPlayer != null) {
                    headPlayer.setDisplay(headSurface);
                }
                if (!TextUtils.isEmpty(bgMovieUrl)) {
                    playHeadStream(bgMovieUrl);
                    headVideoStarted = true;
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (headPlayer != null) {
                headPlayer.setDisplay((Surface) null);
            }
            if (headSurface != null) {
                headSurface.release();
            }
            headSurface = null;
            // Returning true tells the TextureView to release its SurfaceTexture, after the player
            // has been detached and the wrapping Surface released.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    /**
     * Same lifecycle as HeadSurfaceListener for the floating window. It uses the launch
     * parameters' stream URL and sets floatPlaying once the stream starts.
     */
    private class FloatSurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            if (surfaceTexture != null) {
                floatSurface = new Surface(surfaceTexture);
                ensureFloatPlayer();
                if (floatPlayer != null) {
                    floatPlayer.setDisplay(floatSurface);
                }
                if (!TextUtils.isEmpty(param.streamUrl)) {
                    playFloatStream(param.streamUrl);
                    floatPlaying = true;
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (floatPlayer != null) {
                floatPlayer.setDisplay((Surface) null);
            }
            if (floatSurface != null) {
                floatSurface.release();
            }
            floatSurface = null;
            // The floating player is detached before its Surface is released, and the
            // SurfaceTexture is then released by the TextureView.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }
}
