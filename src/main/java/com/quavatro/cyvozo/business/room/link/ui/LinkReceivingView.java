/*
 * Shows one incoming link video stream in a rounded TextureView container whose fixed size is read
 * from LinkStateManager once at construction. showSlotUser replaces any earlier LinkPlayController
 * with a new one for the given model and presenter and hooks its surface listener to the
 * TextureView. The other contract methods forward to that controller and do nothing before it
 * exists, and the controller is released when the view leaves the window.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;

/**
 * 连麦接收显示view
 */
public class LinkReceivingView extends FrameLayout implements LinkContract.LinkSlotView {

    private RoomSurfaceControlLayout surfaceContainer;
    private TextureView textureView;
    /**
     * Created by showSlotUser; null until then, which makes every forwarding method a no-op.
     */
    private LinkPlayController player;

    private LinkContract.LinkMainPresenter presenter;

    /**
     * Pixel size captured in initViews; later changes in LinkStateManager do not resize an
     * existing view.
     */
    private int viewWidth;
    private int viewHeight;

    public LinkReceivingView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LinkReceivingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkReceivingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        viewWidth = LinkStateManager.getInstance().getSpeakWidth();
        viewHeight = LinkStateManager.getInstance().getSpeakHeight();

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.link_receiving_layout, this, true);

        // The inflated view is this view itself, because attach is true, so this fixes its own
        // size to the speak size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        view.setLayoutParams(layoutParams);

        surfaceContainer = (RoomSurfaceControlLayout) findViewById(R.id.texture_container);
        surfaceContainer.setRoundLayoutRadius(10);

        textureView = (TextureView) findViewById(R.id.texture_view);
    }


    @Override
    public void showSlotUser(LiveLinkModel liveLinkModel) {

        // setPresenter must run first; without a presenter the call is ignored and no controller
        // is created.
        if (surfaceContainer != null && presenter != null) {
            if (null != player) {
                //保证每次链接上来的时候视频都会被释放
                player.release();
            }
            player = new LinkPlayController(this);
            player.setLinkModel(liveLinkModel);
            player.setPresenter(presenter);
            // The listener is an inner-class instance of this controller, so surface events reach
            // this specific controller.
            textureView.setSurfaceTextureListener(player.new SurfaceTextureHandler());
        }
    }

    @Override
    public void setPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        this.presenter = linkPresenter;
    }

    @Override
    public void setSlotsEnabled(boolean autoStartPlayer) {
        // The flag is passed to startPlay unchanged.
        if (player != null) {
            player.startPlay(autoStartPlayer);
        }

    }

    @Override
    public void resetSlots() {
        if (player != null) {
            player.onPause();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public boolean isSlotsEnabled() {
        return player != null && player.isPlaying();
    }

    public void setVideoSize(int w, int h) {
        // Zero width or height is ignored; the container keeps the fixed speak size with
        // NO_GRAVITY, and setRealHW gets both that size and the video size w × h.
        if (surfaceContainer != null && w != 0 && h != 0 && surfaceContainer.getLayoutParams() != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            layoutParams.gravity = Gravity.NO_GRAVITY;
            surfaceContainer.setRealHW(0, viewWidth, viewHeight, w, h);
        }
    }

    @Override
    public void updateSlot(int model, String streamUrl) {
        if (player != null) {
            player.switchStreamUrl(model, streamUrl);
        }
    }

    @Override
    public void showEmpty() {
        // Pauses the player the same way resetSlots does.
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void hideSlots() {
        if (player != null) {
            // Only starts the controller's delay timer; the view itself stays visible.
            player.startDelayTimer();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }
}
