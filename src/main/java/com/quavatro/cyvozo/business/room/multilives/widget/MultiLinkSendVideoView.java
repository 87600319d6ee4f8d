/*
 * Captures the local camera into a multi-link cell and pushes it as a stream. setLinkEnabled needs
 * setPresenter first. It attaches a TextureView, loads the slot's link, tears down and rebuilds
 * the VideoManager, sizes the container from the preview size and installs the surface listener.
 * When the surface becomes available, its size and a new Surface are stored and startSending
 * starts the preview on it, then sends to the link's address. Size changes are forwarded to the
 * manager. Destroying the surface stops sending and preview and releases the Surface, while
 * resetLinks also releases the manager. Video events can show a camera toast, stop music or send a
 * slot-apply message.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkMessageSender;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;

public class MultiLinkSendVideoView extends FrameLayout
        implements MultiLinkContract.LinkStateView, VideoEvent.EventListener {
    private TextureView textureView;

    private Surface surface;
    /**
     * Cell size computed once in initView and reused when applyPreviewSize resizes the container.
     */
    private int width;
    private int height;
    /**
     * Last size reported by the surface listener; 0 means no size is known yet.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private RoomSurfaceControlLayout textureContainer;
    private LiveLinkModel liveModel;
    private VideoManager videoManager; // 推流

    private int slot;

    private MultiLinkContract.LinkPresenter presenter;

    public MultiLinkSendVideoView(@NonNull Context context) {
        super(context);

        initView();
    }

    public MultiLinkSendVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultiLinkSendVideoView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // 初始化连麦布局
        this.width = ResourceUtils.getDisplayMetrics().widthPixels / MultiLinkConfig.columnCount;
        this.height = (int) (this.width * MultiLinkConfig.aspectRatio);

        View root =
                LayoutInflater.from(this.getContext()).inflate(R.layout.multi_link_video_layout, this, true);

        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(this.width, this.height);
        }
        layoutParams.width = this.width;
        layoutParams.height = this.height;
        root.setLayoutParams(layoutParams);
        this.textureContainer = (RoomSurfaceControlLayout) root.findViewById(R.id.texture_container);
    }

    @Override
    public void setLinkEnabled(boolean enable) {
        if (this.textureView == null) {
            this.textureView = new TextureView(this.getContext());
        }

        if (this.textureContainer.getChildCount() > 0) {
            this.textureContainer.removeAllViews();
        }

        this.textureContainer.addView(this.textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The presenter must already be set, because it is dereferenced here.
        this.liveModel = this.presenter.getRoomState().getLinkBySlot(slot);

        // initVideoManager calls resetLinks first, so a repeated call drops any previous manager,
        // Surface and outgoing stream. Sending resumes only when the surface callback fires again.
        this.initVideoManager();
        this.applyPreviewSize(this.getPreViewWH());

        this.textureView.setSurfaceTextureListener(new SendVideoSurfaceListener());
    }

    /**
     * Returns null when no manager exists, otherwise whatever the manager reports for argument 1.
     */
    int[] getPreViewWH() {
        return videoManager == null ? null : videoManager.getPreviewWH(1);
    }

    /**
     * Only a two-element array changes anything. The container is set to the cell size with no
     * gravity, and the two values are passed to setRealHW in swapped order: {1280, 720} arrives as
     * 720, then 1280. Any exception, such as a ClassCastException from the container's layout
     * params, is printed and ignored.
     */
    public void applyPreviewSize(int[] wh) {
        try {
            if (wh != null && wh.length == 2) {
                LayoutParams lp = (LayoutParams) this.textureContainer.getLayoutParams();
                lp.width = width;
                lp.height = height;
                lp.gravity = Gravity.NO_GRAVITY;
                this.textureContainer.setLayoutParams(lp);
                this.textureContainer.setRealHW(width, height, wh[1], wh[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initVideoManager() {
        // 创建直播的VideoManager
        resetLinks();
        videoManager = new VideoManager(ResourceUtils.getContext());
        videoManager.setBeautyAuthKey("YOUR_BEAUTY_AUTH_KEY");
        // Facing 1 is requested only when the device reports at least two cameras; otherwise the
        // manager keeps its own setting.
        if (Camera.getNumberOfCameras() >= 2) {
            videoManager.setCameraFacing(1);
        }
        videoManager.setEventListener(MultiLinkSendVideoView.this);
        // Beauty is on unless the stored preference says otherwise.
        boolean beauty = PreferenceManager.getInstance().getBoolean("multi_beauty_effect_state", true);
        videoManager.enableBeauty(beauty);
        videoManager.setAudioMute(false);
    }

    private void startPreview() {
        if (this.videoManager == null || this.surface == null) {
            return;
        }

        // Render size is applied only when both sizes are known. If either is 0, both are zeroed
        // and false is passed; for example, 720 by 0 becomes 0 by 0 with initRenderSize false.
        boolean initRenderSize = true;
        if (this.surfaceWidth != 0 && this.surfaceHeight != 0) {
            initRenderSize = true;
        } else {
            initRenderSize = false;
            this.surfaceWidth = 0;
            this.surfaceHeight = 0;
        }
        try {
            videoManager.init_view(this.surface, this.surfaceWidth, this.surfaceHeight, initRenderSize);
            videoManager.startPreview(null);
            videoManager.setFrontMirror(true);
        } catch (NullPointerException e) {
            // 预览初始化失败时忽略
        }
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
    public void onVideoEvent(int event) {
        switch (event) {
            case 14:
                ToastUtils.show(ResourceUtils.getString(R.string.live_camera_unavailable));
                break;
            case 10:
                this.videoManager.stopMusic();
                break;
            // The message uses the room's live id rather than the link's, and is sent only while a
            // link model is loaded.
            case 4096: {
                if (this.liveModel != null) {
                    String liveId = this.presenter.getRoomState().getLiveModel().id;
                    MultiLinkMessageSender.sendLinkSlotApply(liveId, this.slot);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The order is: release the Surface, stop any send, stop the preview, release the manager,
     * destroy its surface view, then drop it. When nothing is held, the call only clears fields.
     */
    @Override
    public void resetLinks() {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        if (this.videoManager != null) {
            if (this.videoManager.isSending()) {
                this.videoManager.stopSend();
            }
            this.videoManager.stopPreview();
            this.videoManager.release();
            this.videoManager.destroySurfaceView();
            this.videoManager = null;
        }
    }

    /**
     * An empty URL does nothing. The preview is started first, and a send already in progress is
     * not restarted.
     */
    private void startSending(String streamUrl, boolean test) {
        if (TextUtils.isEmpty(streamUrl)) {
            return;
        }

        this.startPreview();
        if (this.videoManager != null && !this.videoManager.isSending()) {
            this.videoManager.startSend(streamUrl, test);
        }
    }

    /**
     * Unlike resetLinks, keeps the manager so that a later surface can start sending again.
     */
    private void stopSending() {
        if (this.videoManager != null) {
            if (this.videoManager.isSending()) {
                this.videoManager.stopSend();
            }
            this.videoManager.stopPreview();
        }
    }

    /**
     * Status 1 mutes the outgoing audio and any other value unmutes it. The manager must already
     * exist, as after setLinkEnabled.
     */
    @Override
    public void setLinkStatus(int status) {
        if (status == 1) {
            videoManager.setAudioMute(true);
        } else {
            videoManager.setAudioMute(false);
        }
    }

    public class SendVideoSurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surface != null) {
                // The size is stored before startSending so that startPreview can pass it as the
                // render size.
                surfaceWidth = width;
                surfaceHeight = height;
                MultiLinkSendVideoView.this.surface = new Surface(surface);
                if (liveModel != null) {
                    startSending(liveModel.addr, true);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Sizes are kept even without a manager, so the next preview starts at the current
            // size.
            surfaceWidth = width;
            surfaceHeight = height;
            if (videoManager != null) {
                videoManager.setNewScWH(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Sending and preview stop before the Surface is released. Returning true lets the
            // TextureView release the SurfaceTexture.
            MultiLinkSendVideoView.this.stopSending();
            if (MultiLinkSendVideoView.this.surface != null) {
                MultiLinkSendVideoView.this.surface.release();
                MultiLinkSendVideoView.this.surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
