/*
 * Hosts the video surface for one PK participant in a half-screen cell with a height of four
 * thirds of its width. The window layout attaches it as a receiver. onReceiverDetach builds a
 * fresh TextureView and a PkPlayPresenter whose surface listener feeds it. onReceiverAttach
 * forwards a reset to that play presenter, and onReceiverReset removes the surface.
 * onVideoSizeChanged fits the surface to the cell and fires the start callback.
 */
package com.quavatro.cyvozo.business.room.roompk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.contract.PkWindowContract;
import com.quavatro.cyvozo.business.room.roompk.presenter.PkPlayPresenter;
import com.quavatro.cyvozo.business.room.widget.RoomSurfaceControlLayout;

import rx.functions.Action0;

public class RoomPkWindowPlayView extends RelativeLayout implements PkWindowContract.PkReceiverPresenter {

    private PkWindowContract.PkWindowPresenter presenter;
    private PkWindowContract.PkReceiverView receiverPresenter;
    private int screenWidth;
    private int margin;
    private int layoutWidth;
    private int layoutHeight;
    private RoomSurfaceControlLayout surfaceContainer;
    private Action0 videoStartCallback;
    private TextureView textureView;

    public RoomPkWindowPlayView(Context context) {
        super(context);
        init();
    }

    public RoomPkWindowPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomPkWindowPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        screenWidth = ResourceUtils.getDisplayMetrics().widthPixels;
        margin = DensityUtils.dp2px(getContext(), 2);
        layoutWidth = screenWidth / 2;
        // Width is half the full screen, while height subtracts the margin first, as the
        // containers do; on a 1080-pixel screen with a 6-pixel margin, the cell is 540 by 716.
        layoutHeight = (int) ((screenWidth - margin) / 2 * 4.0 / 3.0f);

        // Inflated into this view, so rootView is this view and the size is applied to it
        // directly.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.multi_link_video_layout, this, true);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
        }
        params.width = layoutWidth;
        params.height = layoutHeight;
        rootView.setLayoutParams(params);
        surfaceContainer = (RoomSurfaceControlLayout) rootView.findViewById(R.id.texture_container);
    }

    @Override
    public void setPresenter(PkWindowContract.PkWindowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceiverAttach() {
        // Before onReceiverDetach has run there is no play presenter, and nothing is reset.
        if (receiverPresenter != null) {
            receiverPresenter.onReceiverReset();
        }
    }

    @Override
    public void onReceiverReset() {
        if (surfaceContainer != null) {
            surfaceContainer.removeAllViews();
        }
    }

    @Override
    public void onReceiverDetach() {
        // Without a window presenter nothing is built and the current surface stays. Each call
        // drops the previous TextureView and play presenter and creates new ones.
        if (surfaceContainer != null && presenter != null) {
            surfaceContainer.removeAllViews();
            textureView = new TextureView(getContext());
            textureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            surfaceContainer.addView(textureView);
            receiverPresenter = new PkPlayPresenter(this);
            // The listener is an inner class of this PkPlayPresenter instance, so surface events
            // reach the presenter just created.
            textureView.setSurfaceTextureListener(((PkPlayPresenter)receiverPresenter).new PlaySurfaceListener());
        }
    }

    @Override
    public PkWindowContract.PkReceiverView getReceiverPresenter() {
        // Null until onReceiverDetach has built one.
        return receiverPresenter;
    }

    public void onVideoSizeChanged(int w, int h) {
        // A zero video size, or a container with no layout params, skips the resize. The params
        // are edited in place, and the real video size goes to setRealHW.
        if (surfaceContainer != null && w != 0 && h != 0 && surfaceContainer.getLayoutParams() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
            params.width = layoutWidth;
            params.height = layoutHeight;
            params.gravity = Gravity.NO_GRAVITY;
            surfaceContainer.setRealHW(layoutWidth, layoutHeight, w, h);
        }

        // Runs on every call, even when a size was zero and no resize was done.
        if (videoStartCallback != null) {
            videoStartCallback.call();
        }
    }

    public void setVideoStartCallBack(Action0 callBack) {
        this.videoStartCallback = callBack;
    }
}
