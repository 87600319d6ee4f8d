/*
 * Shows another participant's live stream inside one grid cell of the multi-link room, with the
 * cell sized from the screen width. After setPresenter and setSlot, setLinkEnabled puts a
 * TextureView in the cell and looks up the link for the slot. When that view's surface becomes
 * available, it is wrapped in a Surface and startPlayback builds a VideoPlayer on it, then plays
 * the link's address. The fields surface, player, liveModel and playState are shared between the
 * view and its surface listener. resetLinks stops and releases the player, and surface destruction
 * detaches the player before releasing the Surface.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

public class MultiLinkPlayVideoView extends FrameLayout
        implements View.OnClickListener, MultiLinkContract.LinkStateView, VideoEvent.EventListener {
    private TextureView textureView;
    private Surface surface;

    private RoomSurfaceControlLayout textureContainer;

    private LiveLinkModel liveModel;
    /**
     * Set to 0 by the initializer, 1 once playback starts and 2 after stopPlayback releases the
     * player.
     */
    private int playState; // 播放状态
    private VideoPlayer player; // 拉流
    private int slot; // 连麦槽位
    private MultiLinkContract.LinkPresenter presenter;

    {
        playState = 0;
    }

    public MultiLinkPlayVideoView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MultiLinkPlayVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultiLinkPlayVideoView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The cell width is the screen width divided by the column count, and the height is that width
     * times the aspect ratio, truncated. For example, a 1080-pixel screen with 3 columns and a
     * ratio of 1.5 gives a 360 by 540 cell.
     */
    private void initView() {
        // 初始化连麦布局
        int width = ResourceUtils.getDisplayMetrics().widthPixels / MultiLinkConfig.columnCount;
        int height = (int) (width * MultiLinkConfig.aspectRatio);

        View root =
                LayoutInflater.from(this.getContext()).inflate(R.layout.multi_link_video_layout, this, true);

        // Inflating with attachToRoot true returns this view, which may have no layout params
        // before it is added to a parent, so new ones are created in that case.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        root.setLayoutParams(layoutParams);
        this.textureContainer = (RoomSurfaceControlLayout) root.findViewById(R.id.texture_container);
    }

    @Override
    public void setLinkEnabled(boolean enable) {
        if (this.textureView == null) {
            this.textureView = new TextureView(this.getContext());
        }

        // Only one TextureView is ever created and it is reused, so it is removed before being
        // added again; adding a view that already has a parent would throw.
        if (this.textureContainer.getChildCount() > 0) {
            this.textureContainer.removeAllViews();
        }

        // The container holds only this TextureView.
        this.textureContainer.addView(this.textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // May be null when the slot has no link, and startPlayback then does nothing.
        this.liveModel = this.presenter.getRoomState().getLinkBySlot(slot);
        // The listener is set after liveModel so that the availability callback plays the current
        // link.
        this.textureView.setSurfaceTextureListener(new PlayVideoSurfaceListener());
    }

    public void setPresenter(MultiLinkContract.LinkPresenter presenter) {
        this.presenter = presenter;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onVideoEvent(int event) {
        switch (event) {
            default:
                break;
        }
    }

    @Override
    public void setLinkStatus(int status) {
        // Status 1 mutes the audio and any other value unmutes it; with no player the status is
        // dropped.
        if (player == null) {
            return;
        }
        if (status == 1) {
            player.setAudioMute(true);
        } else {
            player.setAudioMute(false);
        }
    }

    public void startPlayback() {
        // Repeated calls while already playing, or with no address, return without touching the
        // player.
        if (this.isPlaying() || this.liveModel == null || TextUtils.isEmpty(this.liveModel.addr)) {
            return;
        }

        this.markPlaying();
        this.ensurePlayer();
        this.player.setStreamUrl(this.liveModel.addr, false);
        this.player.start();
        this.playState = 1;
    }

    private void markPlaying() {
        this.playState = 1;
    }

    /**
     * The player is released and set to null even when it was not playing, so the next
     * ensurePlayer builds a fresh one.
     */
    private void stopPlayback() {
        if (this.player == null) {
            return;
        }

        if (this.player.isPlaying()) {
            this.player.stop();
        }

        this.player.release();
        this.player = null;
        this.playState = 2;
    }

    @Override
    public void resetLinks() {
        this.stopPlayback();
    }

    /**
     * Builds the player only once and binds whatever Surface exists at that moment; the surface
     * callback also rebinds an existing player.
     */
    private void ensurePlayer() {
        if (this.player == null) {
            this.player = new VideoPlayer(ResourceUtils.getAppContext(), 0, 0L);
            this.player.setDisplay((Surface) null);
            this.player.setDisplay(this.surface);
            this.player.setEventListener(this);
        }
    }

    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    public class PlayVideoSurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surface != null) {
                MultiLinkPlayVideoView.this.surface = new Surface(surface);

                if (liveModel != null && !TextUtils.isEmpty(liveModel.addr)) {
                    // A player that outlived the previous surface is pointed at the new one before
                    // playback is resumed.
                    if (player != null) {
                        player.setDisplay(MultiLinkPlayVideoView.this.surface);
                    }
                    startPlayback();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        /**
         * The player is detached before the Surface is released so it never draws into a released
         * surface. Returning true lets the TextureView release the SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (player != null) {
                player.setDisplay((Surface) null);
            }
            if (MultiLinkPlayVideoView.this.surface != null) {
                MultiLinkPlayVideoView.this.surface.release();
                MultiLinkPlayVideoView.this.surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
