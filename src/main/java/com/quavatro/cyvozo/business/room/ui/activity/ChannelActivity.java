/*
 * Hosts the channel list fragment and, when the launching intent carries a stream URL, a small
 * rounded floating preview that plays that stream. initView reads the intent extras into fields,
 * connects the fragment to a ContentCategoryPresenter, and attaches the texture and click
 * listeners. The lifecycle methods forward to the presenter and attach, detach or tear down the
 * player. The VideoPlayer is a static field shared with the two click listeners; initPlayer
 * creates it lazily, and onDestroy releases it and sets it to null. isFloating turns true once the
 * surface is ready and playback starts, and back presses and preview taps then reopen the room
 * with the same data.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.content.discover.category.ContentCategoryPresenter;
import com.quavatro.cyvozo.business.content.discover.category.model.ContentCategoryModelImpl;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.fragment.ChannelFragment;
import com.quavatro.cyvozo.business.room.ui.view.ChannelRoundView;
import com.quavatro.cyvozo.business.room.ui.view.RoundOutlineProvider;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecChannelGather;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ChannelActivity extends OnePageSwipebackActivity {
    private TextureView textureView;
    private ChannelRoundView roundView;
    private Surface surface;
    /**
     * Static, so one player is shared across instances and with the click listeners; initPlayer
     * creates it and onDestroy releases and nulls it.
     */
    static VideoPlayer player = null;
    String streamUrl;
    /**
     * Filled by PlayerEventHandler on event 6; adjustVideoLayout does nothing while either value
     * is zero.
     */
    private static int videoWidth, videoHeight;
    String resourceBg;
    String resourceBgColor;
    ArrayList<String> gradientColors;
    String resourceText;
    String resourceIcon;
    String tabKey;
    /**
     * Rebuilt from the channel_data extra in initView and sent back out whenever the room screen
     * is opened.
     */
    ArrayList<LiveModel> channelData = new ArrayList<>();
    /**
     * Set true once the preview surface is available with a stream URL; the close button clears
     * it.
     */
    boolean isFloating;
    LiveModel liveModel;
    View container;
    private LinearLayout closeButton;
    private ContentCategoryPresenter categoryPresenter;
    private ContentCategoryModelImpl categoryDataSource;
    /**
     * Used as the tracking entry value in onResume when there is no stream URL.
     */
    private String recommendTabKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_activity_common);
        initView();
    }

    private void initView() {
        // Reuses a fragment the FragmentManager restored after recreation; only a newly created
        // fragment is added and given the intent extras as arguments.
        ChannelFragment channelFragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.content_channel_container);
        if (channelFragment == null) {
            channelFragment = ChannelFragment.newInstance();
            addFragment(getSupportFragmentManager(), channelFragment, R.id.content_channel_container);
            channelFragment.setArguments(getIntent().getExtras());
        }
        textureView = (TextureView) findViewById(R.id.channel_live);
        roundView = (ChannelRoundView) findViewById(R.id.channel_live_container);
        container = findViewById(R.id.fl_container);
        closeButton = (LinearLayout) findViewById(R.id.channel_live_close);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                streamUrl = bundle.getString("streamUrl");
                resourceBg = bundle.getString("resource_bg");
                resourceBgColor = bundle.getString("resource_bg_color");
                gradientColors = bundle.getStringArrayList("channel_res_gradient_color");
                resourceText = bundle.getString("resource_text");
                resourceIcon = bundle.getString("resource_icon");
                tabKey = bundle.getString("tab_key");
                recommendTabKey = bundle.getString("recommend_tab_key");
                // live_info is optional; without it liveModel stays null and the fragment gets no
                // model.
                LiveParcelableParam param = bundle.getParcelable("live_info");
                if (param != null) {
                    liveModel = param.toLiveModel();
                    channelFragment.setLiveModel(liveModel);
                }
                ArrayList<LiveParcelableParam> list = bundle.getParcelableArrayList("channel_data");
                // Null entries in the incoming list are skipped, so channelData never holds nulls
                // from this path.
                if (list != null && !CollectionUtils.isEmpty(list)) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        LiveParcelableParam param1 = (LiveParcelableParam) iterator.next();
                        if (param1 != null) {
                            channelData.add(param1.toLiveModel());
                        }
                    }
                }

                if (!TextUtils.isEmpty(streamUrl)) {
                    channelFragment.setUrl(streamUrl);
                }
            }
        }
        // The presenter drives the fragment as its view; its onCreate, onResume, onPause and
        // onDestroy calls follow this activity's lifecycle.
        categoryDataSource = new ContentCategoryModelImpl();
        categoryPresenter = new ContentCategoryPresenter(channelFragment, categoryDataSource);
        channelFragment.setPresenter(categoryPresenter);
        categoryPresenter.onCreate();

        // Without a stream URL, the preview container keeps its layout visibility and no surface
        // listener or click listener is set up.
        if (!TextUtils.isEmpty(streamUrl)) {
            container.setVisibility(View.VISIBLE);
            textureView.setSurfaceTextureListener(new SurfaceCallback());
            // Outline clipping needs API 21, so older devices skip the 8-unit corner rounding of
            // the preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textureView.setOutlineProvider(new RoundOutlineProvider(8.0F));
                textureView.setClipToOutline(true);
            }
            textureView.setOnClickListener(new ChannelActivity$1(this));

            closeButton.setOnClickListener(new ChannelActivity$2(this));
        }
    }

    /**
     * commit() schedules the transaction, so the fragment is attached later rather than before
     * this method returns.
     */
    public void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(frameId, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackRecChannelGather gather = new TrackRecChannelGather();
        // The enter value is "live" when a preview stream exists, otherwise the recommend tab key
        // from the intent.
        gather.enter = TextUtils.isEmpty(streamUrl) ? recommendTabKey : "live";
        gather.page_key = tabKey;
        Trackers.sendTrackData(gather);
        categoryPresenter.onResume();

        // playStream creates the player if needed; the display is reattached only when a surface
        // already exists and RoomManager reports no phone call in progress.
        if (!TextUtils.isEmpty(streamUrl)) {
            playStream(streamUrl);
            if (null != player && null != surface && !RoomManager.ins().isPhoning){
                player.setDisplay(surface);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        categoryPresenter.onPause();
        if (!TextUtils.isEmpty(streamUrl)){
            // Only the display is detached; no stop is called, so the stream itself keeps running
            // while paused.
            if (player != null && player.isPlaying()) {
                player.setDisplay((SurfaceHolder) null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        categoryPresenter.onDestroy();
        if (!TextUtils.isEmpty(streamUrl)) {
            if (player != null){
                // Because the player is static, this tears down the shared instance and nulls it
                // so the next initPlayer builds a fresh one.
                player.setDisplay((Surface) null);
                player.stop();
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so this screen is closing when the room screen starts; the extras
        // match the preview tap except logFrom is live_channel, no channel_from is sent and no
        // view event is reported.
        super.onBackPressed();
        if (!TextUtils.isEmpty(streamUrl) && isFloating) {
            Intent intent = RoomActivity.createIntent(this);
            Bundle bundle = new Bundle();
            LiveModel of = liveModel;
            of.from = "recommend";
            of.logFrom = "live_channel";
            LiveParcelableParam param = new LiveParcelableParam(of);
            bundle.putParcelable("live_info", param);
            bundle.putString("resource_bg", resourceBg);
            bundle.putString("resource_bg_color", resourceBgColor);
            bundle.putStringArrayList("channel_res_gradient_color", gradientColors);
            bundle.putString("resource_text", resourceText);
            bundle.putString("resource_icon", resourceIcon);
            bundle.putString("tab_key", tabKey);
            bundle.putString("category_key", tabKey);
            ArrayList<LiveParcelableParam> params = new ArrayList<>();
            for (LiveModel model : channelData) {
                LiveParcelableParam param1 = new LiveParcelableParam(model);
                params.add(param1);
            }
            bundle.putParcelableArrayList("channel_data", params);
            intent.putExtra("bundle_extra", bundle);
            try {
                this.startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    protected void onLayoutReady() {

    }

    /**
     * Ties the surface field to the TextureView's texture lifetime: created when the texture
     * becomes available, released and cleared when it is destroyed.
     */
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surface != null) {
                // Wraps the texture in a Surface the player can render into.
                ChannelActivity.this.surface = new Surface(surface);
                initPlayer();
                if (player != null) {
                    player.setDisplay(ChannelActivity.this.surface);
                }
                if (!TextUtils.isEmpty(streamUrl)) {
                    playStream(streamUrl);
                    // The preview counts as floating only after playback has been requested on a
                    // fresh surface.
                    isFloating = true;
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (player != null) {
                player.setDisplay((Surface) null);
            }
            if (ChannelActivity.this.surface != null) {
                ChannelActivity.this.surface.release();
            }
            ChannelActivity.this.surface = null;
            // Returning true lets the TextureView release the SurfaceTexture itself, since the
            // Surface wrapping it has just been released.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * Sizes the round preview as a fixed 110 by 145 dp box and passes the video's own size so the
     * view can fit it; nothing happens until both dimensions are known.
     */
    private void adjustVideoLayout() {
        if (null != roundView) {
            if (null != player && 0 != videoWidth && 0 != videoHeight) {
                if (null != roundView.getLayoutParams()) {
                    int containerWidth = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 110.0F);
                    int containerHeight = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 145.0F);
                    roundView.setRealHW(containerWidth, containerHeight, videoWidth, videoHeight);
                }
            }
        }
    }

    /**
     * Holds the activity weakly, so the player's listener, which lives on the static player, does
     * not keep a finished activity alive.
     */
    private static class PlayerEventHandler implements VideoEvent.EventListener {

        private WeakReference<ChannelActivity> activityRef;

        PlayerEventHandler(ChannelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onVideoEvent(int event) {

            if (null == activityRef) {
                return;
            }


            ChannelActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            switch (event) {
                case 6:
                    // Reads the size from the static player, stores it in the static fields, then
                    // applies the rounded layout to this activity's view.
                    videoWidth = player.ijkMediaPlayer.getVideoWidth();
                    videoHeight = player.ijkMediaPlayer.getVideoHeight();
                    activity.roundView.setRoundLayoutRadius(8.0F);
                    activity.adjustVideoLayout();
                    break;
            }
        }
    }

    /**
     * Creates the player only once; later calls leave an existing player and its listener
     * unchanged, so the event handler stays bound to the activity that created it.
     */
    private void initPlayer() {
        if (player == null) {
            player = new VideoPlayer(ResourceUtils.getAppContext());
            // surface may still be null here when called from onResume before the texture is
            // ready; the surface callback sets the display again later.
            player.setDisplay((Surface) null);
            player.setDisplay(surface);
            player.setEventListener(new ChannelActivity.PlayerEventHandler(this));
        }
    }

    /**
     * Synchronized on the activity; the URL is set on every call, but start is skipped when the
     * player is already playing.
     */
    private synchronized void playStream(String mStreamAddr) {
        initPlayer();
        if (!TextUtils.isEmpty(mStreamAddr)) {
            player.setStreamUrl(mStreamAddr, false);
            if (!player.isPlaying()) {
                player.start();
            }
        }
    }
}
