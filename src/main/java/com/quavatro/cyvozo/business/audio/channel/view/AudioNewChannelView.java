/*
 * Shows one audio channel page: a collapsing header with the channel's still image or looping
 * background movie, its name, description and live and listener counts, above a grid of live rooms
 * fetched for the channel key. onLoad binds the page parameters, wires the views and sends the
 * first loadChannel request. Pull-to-refresh repeats that request, and each response rebuilds the
 * shared hallItems list, the header text and the share text on the main thread. Two VideoPlayer
 * instances live in static fields: one plays the optional stream URL from the parameters when the
 * page is shown, the other loops the background movie on a Surface taken from the TextureView once
 * it is available. onHide and onResume detach and reattach the background display, and onRelease
 * stops and frees both players and the pending request.
 */
package com.quavatro.cyvozo.business.audio.channel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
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
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.channel.AudioNewChannelActivity;
import com.quavatro.cyvozo.business.audio.channel.adapter.AudioChannelAdapter;
import com.quavatro.cyvozo.business.room.entity.live.ChannelInfoItem;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.ChannelShareDialog;
import com.quavatro.cyvozo.business.room.ui.params.ViewFlags;
import com.quavatro.cyvozo.business.room.ui.params.VisibilityFlags;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchManager;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecChannelGather;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

import de.greenrobot.event.EventBus;

/**
 * The view registers on the default EventBus only when a stream URL is passed, and only then
 * receives VisibilityFlags through onEventMainThread.
 */
public class AudioNewChannelView extends CyvoZoBaseView implements View.OnClickListener {
    private int scrollState = 0;
    /**
     * True only while the list is idle, so lastScrollTime is stamped when a drag starts from rest
     * and not when a drag interrupts a fling.
     */
    private boolean canRecordScroll = true;
    private long lastScrollTime;

    RecyclerView recyclerView;
    private AudioChannelAdapter channelAdapter;
    /**
     * Set by playStream once a stream URL is started and cleared by a visible VisibilityFlags; the
     * back button reads it to decide whether to post ViewFlags.
     */
    private boolean streamActive;
    /**
     * Static, so one player is shared by every instance of this class and lives until onRelease
     * nulls it.
     */
    private static VideoPlayer streamPlayer = null;
    private static VideoPlayer bgPlayer = null;
    /**
     * The same list object is passed to channelAdapter.setItems after every load, and it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<HallItemModel> hallItems = new ArrayList<>();
    private CollapsingToolbarLayout collapsingToolbar;

    private SimpleDraweeView headBgImage;
    private TextView headTitleView;
    private TextView titleView;
    private TextView descView;
    private TextView creatorsView;
    private TextView visitorsView;
    private TextureView liveTextureView;
    private LinearLayout creatorsVisitorsContainer;
    private View dividerView;
    private ImageView backButton;
    private String shareText;
    private String channelDesc;
    private String bgImageUrl;
    private String channelName;
    private String shareSource = "channel";
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set from each channel response; when empty, the header shows the still image instead of the
     * TextureView.
     */
    private String bgMovieUrl;
    /**
     * Wraps the TextureView's SurfaceTexture; it is null until the texture is available and
     * becomes null again after the texture is destroyed.
     */
    private Surface bgSurface;
    private boolean bgMovieStarted;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String shareUrl;
    /**
     * 0.展开状态, 1.折叠状态, 2.中间状态
     */
    private int headerState;

    private AppBarLayout appBar;
    /**
     * Filled by bindParam, which onLoad calls first; the code below reads it without a null check.
     */
    private AudioNewChannelActivity.Param param;
    /**
     * Holds only the latest loadChannel request; a refresh replaces it, and onRelease unsubscribes
     * whichever one is current.
     */
    private Subscription channelSubscription;

    public AudioNewChannelView(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // bindParam must run before anything below, since the adapter, the refresh listener and
        // the first request all read param.
        bindParam();
        setContentView(R.layout.audio_new_channel_layout);
        backButton = (ImageView) findViewById(R.id.new_channel_back);
        titleView = (TextView) findViewById(R.id.new_channel_title);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        backButton.setSelected(false);
        backButton.setOnClickListener(this);
        findViewById(R.id.new_channel_share_btn).setOnClickListener(this);

        headBgImage = (SimpleDraweeView) findViewById(R.id.new_channel_head_bg);
        headTitleView = (TextView) findViewById(R.id.new_channel_head_title);
        descView = (TextView) findViewById(R.id.new_channel_desc);
        creatorsView = (TextView) findViewById(R.id.new_channel_creators);
        visitorsView = (TextView) findViewById(R.id.new_channel_visitors);
        dividerView = findViewById(R.id.new_channel_divider);
        liveTextureView = (TextureView) findViewById(R.id.new_channel_head_live);
        creatorsVisitorsContainer = (LinearLayout) findViewById(R.id.new_channel_cre_vis_container);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        channelAdapter = new AudioChannelAdapter(this.getContext(), "", param.channelTabKey, "0", param.resourceBg, param.resourceBgColor, param.gradientColor, param.resourceIcon, param.resourceText, param.channelTabKey);
        recyclerView.setAdapter(channelAdapter);
        recyclerView.addItemDecoration(new GridItemDecoration());
        final SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(getContext(), 2);
        // With two spans, view type 1 takes one span and every other type takes both; for example,
        // types 0, 1, 1, 1 lay out as a full-width row, a pair, then a single half-width item.
        // Without an adapter each item takes the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (channelAdapter != null) {
                    int type = channelAdapter.getItemViewType(position);
                    return type != 1 ? 2 : 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                /**
                 * 用户开始滑动的时候
                 */
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The start time is stamped only when a drag begins from rest; after a fling
                    // canRecordScroll is false, so a drag that catches the fling keeps the earlier
                    // time.
                    if (canRecordScroll) {
                        lastScrollTime = System.currentTimeMillis();
                    }
                }
                canRecordScroll = newState == RecyclerView.SCROLL_STATE_IDLE;
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Returning true makes the animator reuse the same holder for change animations, so
        // rebinding after notifyDataSetChanged happens in place.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        recyclerView.setItemAnimator(itemAnimator);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and reaches minus getTotalScrollRange
                // when fully collapsed. headerState guards each branch, so views are touched only
                // on a state change, and pull-to-refresh is enabled only in the expanded state.
                if (verticalOffset == 0) {
                    //展开
                    if (headerState != 0) {
                        headerState = 0;
                        refreshLayout.setEnabled(true);

                        titleView.setVisibility(View.GONE);
                        backButton.setSelected(false);
                        headTitleView.setVisibility(View.VISIBLE);
                        creatorsVisitorsContainer.setVisibility(View.VISIBLE);
                        // The description and divider come back only when the last response had a
                        // description, which matches how loadChannel hides them.
                        if (!TextUtils.isEmpty(channelDesc)) {
                            descView.setVisibility(View.VISIBLE);
                            dividerView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    //折叠
                    if (headerState != 1) {
                        // Collapsed: the small title bar takes the channel name and the whole
                        // header block is hidden; backButton is marked selected only in this
                        // state.
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(channelName);

                        headerState = 1;
                        refreshLayout.setEnabled(false);

                        backButton.setSelected(true);
                        headTitleView.setVisibility(View.GONE);
                        creatorsVisitorsContainer.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        descView.setVisibility(View.GONE);
                    }
                } else {
                    //中间状态
                    if (headerState != 2) {
                        // Coming from collapsed, the header block hidden there is restored. Coming
                        // from expanded, nothing was hidden, so only the state, the refresh flag
                        // and the back button change.
                        if (headerState == 1) {
                            titleView.setVisibility(View.GONE);
                            headTitleView.setVisibility(View.VISIBLE);
                            creatorsVisitorsContainer.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(channelDesc)) {
                                descView.setVisibility(View.VISIBLE);
                                dividerView.setVisibility(View.VISIBLE);
                            }
                        }
                        headerState = 2;
                        refreshLayout.setEnabled(false);

                        backButton.setSelected(false);
                    }
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.new_channel_swipe_refresh_layout);
        // The spinner scales in and travels from 20 px above the top to 200 px down.
        refreshLayout.setProgressViewOffset(true, -20, 200);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                Logger.debug("刷新频道列表");
                // A refresh with an empty channel key sends no request.
                if (!TextUtils.isEmpty(param.channelTabKey)) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }
                    loadChannel(param.channelTabKey);
                }
            }
        });
        titleView.setVisibility(View.GONE);

        // The background player is created and attached once this listener reports that the
        // texture is available.
        liveTextureView.setSurfaceTextureListener(new SurfaceCallback());

        loadChannel(param.channelTabKey);
        // The view listens for VisibilityFlags only when it has a stream to play.
        if (!TextUtils.isEmpty(param.streamUrl)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onShow() {
        super.onShow();
        TrackRecChannelGather gather = new TrackRecChannelGather();
        // The entry is tracked as live when a stream URL was passed, and as the recommend tab key
        // otherwise.
        gather.enter = TextUtils.isEmpty(param.streamUrl) ? param.recommendTabKey : "live";
        gather.page_key = param.channelTabKey;
        Trackers.sendTrackData(gather);
        if (!TextUtils.isEmpty(param.streamUrl)) {
            // This runs on every show; playStream resets the URL and starts the player only if it
            // is not already playing.
            playStream(param.streamUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the background movie that onHide detached when the page was paused.
        if (!TextUtils.isEmpty(bgMovieUrl) && bgPlayer != null && bgSurface != null && !RoomManager.ins().isPhoning) {
            bgPlayer.setDisplay(bgSurface);
        }
    }


    @Override
    public void onHide() {
        super.onHide();
        // Only a playing background movie is detached; onResume puts the display back.
        if (!TextUtils.isEmpty(bgMovieUrl) && bgPlayer != null && bgPlayer.isPlaying()) {
            bgPlayer.setDisplay((SurfaceHolder) null);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Both players are static, so nulling them here lets the next instance build fresh ones
        // through the ensure methods.
        if (streamPlayer != null) {
            streamPlayer.stop();
            streamPlayer.release();
            streamPlayer = null;
        }
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        if (bgPlayer != null) {
            // The display is cleared first so the player stops using bgSurface before it is
            // stopped and released.
            bgPlayer.setDisplay((Surface) null);
            bgPlayer.stop();
            bgPlayer.release();
            bgPlayer = null;
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. A visible flag stops
     * the stream and clears streamActive, so a later back press posts no ViewFlags. An enabled
     * flag closes the hosting Activity, which needs the context to be an Activity.
     */
    public void onEventMainThread(VisibilityFlags visibilityFlags) {
        if (visibilityFlags != null) {
            if (visibilityFlags.visible) {
                streamActive = false;
                if (streamPlayer != null && streamPlayer.isPlaying()) {
                    streamPlayer.stop();
                }
            }
            if (visibilityFlags.enabled) {
                ((Activity) getContext()).finish();
            }
        }
    }

    private void loadChannel(String name) {
        int sex = 0;
        // sex is 0 for a guest and the user's gender plus one otherwise; for example, gender 1
        // sends 2.
        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getCurrentUser() != null) {
            sex = UserManager.getInstance().getCurrentUser().gender + 1;
        }
        Observable<ObjectResponse<HomePageResultModel>> objectResponseObservable = SearchManager.getInstance().getHomePageByGender(name, sex);
        // observeOn comes before map, so toHallItems runs on the main thread, which it needs
        // because it writes to views and the adapter.
        channelSubscription = objectResponseObservable.observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ObjectResponse<HomePageResultModel>, ArrayList<HallItemModel>>() {

                    @Override
                    public ArrayList<HallItemModel> call(ObjectResponse<HomePageResultModel> objectResponse) {
                        return toHallItems(objectResponse);
                    }

                    public ArrayList<HallItemModel> toHallItems(ObjectResponse<HomePageResultModel> rsp) {
                        // Any failed response, missing data or non-zero dm_error yields null and
                        // leaves the list and the header as they were.
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            HomePageResultModel data = rsp.getData();
                            if (data != null && data.dm_error == 0) {
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(false);
                                }

                                int cityLiveCount = 0;
                                int visitorCount = 0;
                                //live 直播
                                if (data.lives != null && hallItems != null) {
                                    hallItems.clear();
                                    // Positions start at 1 and count only the lives that are kept.
                                    // For lives [A 5 users, game B 10 users, C 7 users], A gets
                                    // position 1 and C gets position 2, cityLiveCount ends at 2
                                    // and visitorCount at 12.
                                    int index = 1;
                                    for (LiveModel live : data.lives) {
                                        //跳过没有主播信息的直播
                                        if (live.creator == null || live.creator.id == 0)
                                            continue;

                                        // Any live not typed exactly game is kept, and its model
                                        // is marked with status 1 as it is wrapped.
                                        if (StringUtils.isBlank(live.live_type) || !"game".equals(live.live_type)) {
                                            HallItemModel item = new HallItemModel();
                                            item.type = 0;
                                            live.status = 1;
                                            item.live = live;
                                            item.position = index;
                                            index++;
                                            visitorCount += live.online_users;
                                            cityLiveCount++;
                                            hallItems.add(item);
                                        }
                                    }
                                }
                                final int finalCityLiveCount = cityLiveCount;
                                final int finalVisitorCount = visitorCount;

                                ChannelInfoItem infoItem = data.infos;
                                if (infoItem != null) {
                                    shareUrl = infoItem.share_url;
                                    bgMovieUrl = infoItem.bg_mov;
                                    // The movie and the still image never show together: an empty
                                    // bg_mov shows the image and hides the TextureView.
                                    if (TextUtils.isEmpty(bgMovieUrl)) {
                                        liveTextureView.setVisibility(View.GONE);
                                        headBgImage.setVisibility(View.VISIBLE);
                                    } else {
                                        headBgImage.setVisibility(View.GONE);
                                        liveTextureView.setVisibility(View.VISIBLE);
                                    }
                                    // bgImageUrl keeps the last non-empty image, which the share
                                    // dialog later uses.
                                    if (!TextUtils.isEmpty(infoItem.bg_img)) {
                                        ImageLoader.loadImage(headBgImage, ImageUrlBuilder.buildOriginUrl(infoItem.bg_img), ImageRequest.CacheChoice.DEFAULT);
                                        bgImageUrl = infoItem.bg_img;
                                    }
                                    // Without a name, the parameter's resource text becomes the
                                    // title, and the share text uses a fixed label in place of the
                                    // name.
                                    if (!TextUtils.isEmpty(infoItem.name)) {
                                        headTitleView.setText(infoItem.name);
                                        channelName = infoItem.name;
                                        shareText = "乐声频道 | " + channelName + " - " + finalCityLiveCount + "人正在直播";
                                    } else {
                                        headTitleView.setText(param.resourceText);
                                        channelName = param.resourceText;
                                        shareText = "乐声频道 | 电台" + " - " + finalCityLiveCount + "人正在直播";
                                    }

                                    if (!TextUtils.isEmpty(infoItem.desc)) {
                                        dividerView.setVisibility(View.VISIBLE);
                                        descView.setVisibility(View.VISIBLE);
                                        descView.setText(infoItem.desc);
                                        channelDesc = infoItem.desc;
                                    } else {
                                        dividerView.setVisibility(View.GONE);
                                        descView.setVisibility(View.GONE);
                                        channelDesc = null;
                                    }
                                    // When the surface already exists, the display is attached
                                    // here too, which covers a response that arrives after the
                                    // texture became available; if the surface comes later,
                                    // SurfaceCallback starts the movie instead.
                                    if (!TextUtils.isEmpty(bgMovieUrl)) {
                                        playBgMovie(bgMovieUrl);
                                        if (bgPlayer != null && bgSurface != null && !RoomManager.ins().isPhoning) {
                                            bgPlayer.setDisplay(bgSurface);
                                        }
                                    }
                                } else {
                                    // No info block: the title falls back to the resource text and
                                    // the description is hidden, while bgMovieUrl, shareUrl and
                                    // the header images keep their previous values.
                                    headTitleView.setText(param.resourceText);
                                    channelName = param.resourceText;
                                    shareText = "乐声频道 | " + channelName + " - " + finalCityLiveCount + "人正在直播";

                                    dividerView.setVisibility(View.GONE);
                                    descView.setVisibility(View.GONE);
                                    channelDesc = null;
                                }
                                // Counts are written only for a non-empty list, so an empty result
                                // keeps the numbers from an earlier load.
                                if (!CollectionUtils.isEmpty(hallItems)) {
                                    creatorsView.setText(finalCityLiveCount + "人在直播");
                                }
                                if (!CollectionUtils.isEmpty(hallItems)) {
                                    visitorsView.setText(finalVisitorCount + "人在听");
                                }

                                channelAdapter.setItems(hallItems);
                                channelAdapter.notifyDataSetChanged();
                                return hallItems;
                            }
                        }
                        return null;
                    }
                }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // This runs after both completion and error, so the spinner also stops
                        // when the request fails or the map returns null.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }).subscribe(new DefaultSubscriber<ArrayList<HallItemModel>>("AudioNewChannelActivity_requestData"));
    }

    private void bindParam() {
        ViewParam viewParam = getViewParam();
        if (viewParam != null) {
            // If the view has no ViewParam, param stays null.
            param = (AudioNewChannelActivity.Param) viewParam.data;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_channel_back :
                // A ViewFlags with visible false is posted only while this page's stream is
                // active, and it is posted before the Activity is finished.
                if (!TextUtils.isEmpty(param.streamUrl) && streamActive) {
                    ViewFlags viewFlags = new ViewFlags();
                    viewFlags.visible = false;
                    EventBus.getDefault().post(viewFlags);
                }
                // The cast throws when the view is not hosted by an Activity; the failure is
                // logged and the page stays open.
                try {
                    ((Activity) getContext()).finish();
                } catch (Throwable e) {
                    Logger.error(e.getMessage());
                }

                return;
            case R.id.new_channel_share_btn :
                // The share text, description and image come from the last successful load, so
                // they are still null if no load has finished.
                ChannelShareDialog channelShareDialog = new ChannelShareDialog((Activity) getContext(), false, shareText, channelDesc, bgImageUrl, "http://h5.example/act/page/201709/channelShare/index.html ");
                channelShareDialog.setShareType(0);
                channelShareDialog.setEnterKind(shareSource);
                // A failure while showing the dialog is printed and swallowed.
                try {
                    channelShareDialog.show();
                    return;
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                    return;
                }

        }
    }

    private void ensureStreamPlayer() {
        // The player is created lazily with the application context, and its listener keeps only a
        // weak reference to this view, so the static field does not hold this view's context.
        if (streamPlayer == null) {
            streamPlayer = new VideoPlayer(ResourceUtils.getAppContext());
            streamPlayer.setEventListener(new AudioNewChannelView.BgEventListener(this));
        }
    }

    private void ensureBgPlayer() {
        if (bgPlayer == null) {
            bgPlayer = new VideoPlayer(ResourceUtils.getAppContext());
            // The display is cleared and then set to bgSurface, which is still null when this runs
            // before the texture is available.
            bgPlayer.setDisplay((Surface) null);
            bgPlayer.setDisplay(bgSurface);
            bgPlayer.setEventListener(new AudioNewChannelView.StreamEventListener(this));
        }
    }

    /**
     * Synchronized on this view. An empty address only ensures the player exists and leaves
     * streamActive unchanged.
     */
    private synchronized void playStream(final String mStreamAddr) {
        AudioNewChannelView.this.ensureStreamPlayer();
        if (!TextUtils.isEmpty(mStreamAddr)) {
            AudioNewChannelView.streamPlayer.setStreamUrl(mStreamAddr, false);
            if (!AudioNewChannelView.streamPlayer.isPlaying()) {
                AudioNewChannelView.streamPlayer.start();
            }
            streamActive = true;
        }
    }

    private synchronized void playBgMovie(final String mStreamAddr) {
        ensureBgPlayer();
        if (!TextUtils.isEmpty(mStreamAddr)) {
            bgPlayer.setStreamUrl(mStreamAddr, false);
            // Looping is set on every call, together with the URL, before the playing check.
            bgPlayer.setLoopPlay(true);
            if (!bgPlayer.isPlaying()) {
                bgPlayer.start();
            }
        }
    }

    private class GridItemDecoration extends RecyclerView.ItemDecoration {
        private GridItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int index = layoutParams.getViewLayoutPosition();
            // Offsets are 1.8% of the screen width: at 1080 px wide that is 19 px on the outer
            // side and the top, and 19 / 2 = 9 px on the inner side. Parity comes from the layout
            // position, so it follows the adapter position, which full-width items also advance.
            int left = (int) (ResourceUtils.getScreenInfo().getWidth() * 0.018);
            int right = (int) (ResourceUtils.getScreenInfo().getWidth() * 0.018);
            int top = left;
            if (index % 2 == 0) {
                outRect.set(left, top, right / 2, 0);
            } else {
                outRect.set(right / 2, top, left, 0);
            }
        }
    }
    private static class StreamEventListener implements VideoEvent.EventListener {
        /**
         * A weak reference, so a statically held player does not keep the view reachable.
         */
        private WeakReference<AudioNewChannelView> activityRef = null;

        StreamEventListener(AudioNewChannelView activity) {
            this.activityRef = new WeakReference<AudioNewChannelView>(activity);
        }

        @Override
        public void onVideoEvent(int code) {
            if (this.activityRef != null) {
                AudioNewChannelView activity = this.activityRef.get();
                if (activity != null) {
                    switch (code) {
                        default :
                            break;
                    }
                }
            }
        }
    }

    private static class BgEventListener implements VideoEvent.EventListener {
        private WeakReference<AudioNewChannelView> activityRef = null;

        BgEventListener(AudioNewChannelView activity) {
            this.activityRef = new WeakReference<AudioNewChannelView>(activity);
        }

        @Override
        public void onVideoEvent(int code) {
        }
    }

    private class SurfaceCallback implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Each available texture gets a new Surface. The player is created if needed and
            // attached, and the movie starts here when a response has already supplied its URL.
            if (surface != null) {
                bgSurface = new Surface(surface);
                ensureBgPlayer();
                if(bgPlayer != null) {
                    bgPlayer.setDisplay(bgSurface);
                }
                if (!TextUtils.isEmpty(bgMovieUrl)) {
                    playBgMovie(bgMovieUrl);
                    bgMovieStarted = true;
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released, and returning true lets
            // TextureView release the SurfaceTexture itself.
            if(bgPlayer != null){
                bgPlayer.setDisplay((Surface)null);
            }
            if(bgSurface != null){
                bgSurface.release();
            }
            bgSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }


    /**
     * Maps the share state to a handler: 200 to success, 201 to cancel and 202 to error, with any
     * other state ignored. Each handler dispatches a message code chosen by target, and a target
     * not listed dispatches nothing.
     */
    public ShareListener.ShareCallback shareListener = new ShareListener.ShareCallback() {
        @Override
        protected void onComplete(ShareTarget target, int state, Throwable error) {
            switch (state) {
                case 201:
                    onShareCancel(target);
                    break;
                case 200:
                    onShareSuccess(target, state);
                    break;
                case 202:
                    onShareError(target, state, error);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart(ShareTarget target) {

        }

        @Override
        public void onMessage(ShareTarget target, String resultCode) {

        }

        // The last two targets dispatch the same code and arguments, so a receiver cannot tell
        // them apart.
        private void onShareSuccess(ShareTarget target, int state) {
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

        // The throwable must be non-null here, since every branch calls toString on it.
        private void onShareError(ShareTarget target, int errorCode, Throwable throwable) {
            if (target == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(50003, 4, 0, throwable.toString());
            } else if (target == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(50002, 4, 0, throwable.toString());
            } else if (target == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, "发生异常:" + throwable.toString());
            } else if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + throwable.toString());
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常:" + throwable.toString());
            }
        }
    };
}
