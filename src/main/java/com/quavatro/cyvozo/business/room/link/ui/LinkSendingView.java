/*
 * Shows the preview of an outgoing link stream in a rounded, fixed-size TextureView fed by a
 * LinkVideoPusher, with a close button. setSlot and showCountdown build a new pusher from the
 * presenter's live model and the given number, size the preview and hook the pusher's surface
 * listener. connect and showMessage then start the stream, hideCountdown ends the link and
 * isShowing reports whether it is pushing. Every pusher call is skipped while no pusher exists,
 * and its video is released when the view is detached.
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
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;

/**
 * 连麦发送显示view
 */
public class LinkSendingView extends FrameLayout implements View.OnClickListener, LinkContract.LinkSpeakControlView {

    private RoomSurfaceControlLayout surfaceContainer;
    private TextureView textureView;
    /**
     * Null until showCountdown runs, and replaced on each later call.
     */
    private LinkVideoPusher player;
    private LinkContract.LinkMainPresenter presenter;

    /**
     * Pixel size read from LinkStateManager once; both the view and the preview container use it.
     */
    private int viewWidth;
    private int viewHeight;


    public LinkSendingView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LinkSendingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkSendingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.link_sending_layout, this, true);

        viewWidth = LinkStateManager.getInstance().getSpeakWidth();
        viewHeight = LinkStateManager.getInstance().getSpeakHeight();

        // The inflated view is this view itself, so this fixes its own size to the speak size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        view.setLayoutParams(layoutParams);

        surfaceContainer = (RoomSurfaceControlLayout) view.findViewById(R.id.texture_container);
        surfaceContainer.setRoundLayoutRadius(10);

        textureView = (TextureView) view.findViewById(R.id.texture_view);

        // The close button is looked up on this view; the layout must contain it, otherwise
        // setting the listener throws.
        ImageView img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(this);


    }

    @Override
    public void showCountdown(int moment) {
        // presenter must be set before this call; without it, or without the inflated views, no
        // pusher is created.
        if (surfaceContainer != null && presenter != null && textureView != null) {
            if (null != player) {
                //保证每次链接上来的时候视频都会被释放
                player.releaseVideo();
            }
            // moment is passed to the pusher unchanged; setSlot passes the slot number here.
            player = new LinkVideoPusher(getContext(), presenter.getLiveModel(), moment);
            player.setPresenter(presenter);
            // The preview is sized before the surface listener is attached.
            layoutPreview(player.getPreviewSize());
            textureView.setSurfaceTextureListener(player.new PreviewSurfaceListener());
        }
    }

    @Override
    public void setSlot(int slot) {
        showCountdown(slot);
    }

    /**
     * Needs the pusher that setSlot made; without one nothing is sent.
     */
    @Override
    public void connect(String addr, boolean fastServer) {
        if (player != null) {
            player.startStream(addr, fastServer);
        }
    }

    @Override
    public void setPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        this.presenter = linkPresenter;
    }

    @Override
    public void hideCountdown(int status) {

        if (player != null) {
            // Forwards the status to the pusher's endLink.
            player.endLink(status);
        }
    }

    @Override
    public boolean isShowing() {
        // True only while a pusher exists and reports that it is pushing.
        return player != null && player.isPushing();
    }

    @Override
    public void showMessage(String message, boolean isRetrying) {
        if (player != null) {
            // Forwards both arguments to startStream exactly as connect does.
            player.startStream(message, isRetrying);
        }
    }


    public void layoutPreview(int[] previewWH) {
        try {
            // Needs a two-element array; null or any other length leaves the layout alone, and
            // setRealHW receives element 1 before element 0.
            if (previewWH != null && previewWH.length == 2) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
                layoutParams.width = viewWidth;
                layoutParams.height = viewHeight;
                layoutParams.gravity = Gravity.NO_GRAVITY;
                surfaceContainer.setLayoutParams(layoutParams);
                surfaceContainer.setRealHW(viewWidth, viewHeight, previewWH[1], previewWH[0]);
            }
        } catch (Exception e) {
            // Any exception, such as params of another type, is printed and swallowed, so the
            // preview keeps its previous size.
            e.printStackTrace();
        }
    }


    private void releasePlayer() {
        if (player != null) {
            player.releaseVideo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    //点击会经过访客切面的环绕通知
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // With no pusher the click does nothing; otherwise the pusher shows its end-link
                // dialog.
                if (player != null) {
                    player.showEndLinkDialog();
                }
                break;
            default:
                break;
        }
    }
}
