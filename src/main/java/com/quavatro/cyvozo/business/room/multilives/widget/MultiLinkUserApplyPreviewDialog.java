/*
 * Bottom-anchored dialog that shows a live camera preview with a beauty toggle, and lets the user
 * apply or confirm before closing. The constructor inflates the views and builds the VideoManager.
 * Each onStart resets the dialog to its apply-button state, reloads the saved beauty flag and
 * attaches a SurfaceListener. Once the TextureView's surface exists, startPreview starts the
 * camera on it, and dismissing the dialog releases both the surface and the manager. Clicks pass
 * through the VisitorChecker aspect into onClickBody, which saves the beauty flag. It then either
 * dismisses or switches to the applied state and notifies ApplyCallback.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MultiLinkUserApplyPreviewDialog extends CommonDialog implements View.OnClickListener, VideoEvent.EventListener {

    /**
     * Static join point describing onClick, filled by the static initializer so it exists before
     * any click arrives.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    private Context context;

    public interface ApplyCallback {
        void onApply();
    }

    /**
     * Set by setHasApply and read in onStart (button label) and on apply taps (dismiss vs. apply),
     * so it must be set before the dialog is shown.
     */
    private boolean hasApply = false;
    /**
     * Live toggle state; it reaches preferences only through saveBeautyState on an apply tap, so
     * other exits discard a toggle.
     */
    private boolean beautyEnabled = true;

    private TextureView textureView;
    private View successLayout, switchLayout;
    private ImageView beautyImg;
    private TextView applyBtn, beautyTxt;

    private VideoManager videoManager;
    /**
     * Wraps the TextureView's SurfaceTexture; non-null only between surface availability and
     * destruction or dismissal.
     */
    private Surface surface;

    /**
     * Last known texture size; zero means not yet measured, which startPreview treats as "no
     * size".
     */
    private int viewWidth, viewHeight;
    private LiveLinkModel linkModel;

    private ApplyCallback callBack;

    static {
        initStaticParts();
    }

    public MultiLinkUserApplyPreviewDialog(Context context) {
        super(context);
        this.initViews(context);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        // The window spans the full screen width at its content height and is pinned to the
        // bottom; the owner activity is only set when the context is an Activity.
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.width = DensityUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }

    private void initViews(Context context) {
        this.context = context;
        View parentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_multi_link_aplly_preview, null, false);
        this.setContentView(parentLayout);
        // The root listens for taps so onClickBody can dismiss on the parent_layout id.
        // content_layout gets the same listener but matches no case, so taps on the content itself
        // are consumed rather than closing the dialog.
        parentLayout.setOnClickListener(this);
        parentLayout.getLayoutParams().width = DensityUtils.getScreenWidth(context);

        textureView = (TextureView) findViewById(R.id.texture_view);
        this.initVideoManager();
        // Camera resources are freed on every dismissal path, including outside touches and back
        // presses.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releaseSurface();
            }
        });
        parentLayout.findViewById(R.id.content_layout).setOnClickListener(this);
        applyBtn = (TextView) this.findViewById(R.id.apply_btn);
        applyBtn.setOnClickListener(this);
        successLayout = parentLayout.findViewById(R.id.success_layout);
        beautyImg = (ImageView) this.findViewById(R.id.beauty_img);
        beautyImg.setOnClickListener(this);
        switchLayout = this.findViewById(R.id.switch_layout);
        beautyTxt = (TextView) this.findViewById(R.id.beauty_txt);
    }

    private void updateViews() {
        // Re-read on every start, defaulting to on, so a toggle made without tapping apply is
        // forgotten the next time the dialog opens.
        beautyEnabled = PreferenceManager.getInstance().getBoolean("multi_beauty_effect_state", true);
        if (beautyEnabled) {
            beautyImg.setImageResource(R.drawable.beauty_switch_on);
            beautyTxt.setText("美颜开");
        } else {
            beautyImg.setImageResource(R.drawable.beauty_switch_off);
            beautyTxt.setText("美颜关");
        }

        // "确认" when an application already exists, otherwise "立即申请"; the same flag decides what an
        // apply tap does.
        if (hasApply) {
            applyBtn.setText("确认");
        } else {
            applyBtn.setText("立即申请");
        }
    }

    static final void onClickBody(MultiLinkUserApplyPreviewDialog multiLinkUserApplyPreviewDialog, View view, JoinPoint joinPoint) {
        // Runs CommonDialog's own click handling first, reached through superOnClick because a
        // static method can't call super.
        multiLinkUserApplyPreviewDialog.superOnClick(view);

        switch (view.getId()) {
            case R.id.apply_btn:
                // The current toggle is persisted before either branch, so confirming also stores
                // it.
                multiLinkUserApplyPreviewDialog.saveBeautyState();
                if (multiLinkUserApplyPreviewDialog.hasApply) {
                    multiLinkUserApplyPreviewDialog.dismiss();
                } else {
                    // The applied state hides the button, so the dialog stays open showing the
                    // success layout until the user dismisses it.
                    multiLinkUserApplyPreviewDialog.showApplied();
                    if (multiLinkUserApplyPreviewDialog.callBack != null) {
                        multiLinkUserApplyPreviewDialog.callBack.onApply();
                    }
                }
                break;
            case R.id.parent_layout:
                multiLinkUserApplyPreviewDialog.dismiss();
                break;
            case R.id.beauty_img:
                multiLinkUserApplyPreviewDialog.toggleBeauty();
                break;
        }
    }

    private static void initStaticParts() {
        Factory factory = new Factory("MultiLinkUserApplyPreviewDialog.java", MultiLinkUserApplyPreviewDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserApplyPreviewDialog", "android.view.View", "v", "", "void"), 113);
    }

    // Clicks are routed through the visitor aspect, which runs onClickBody
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        VisitorChecker aspect = VisitorChecker.aspectOf();
        Object[] args = {this, v, point};
        aspect.aroundOnClick(new MultiLinkUserApplyPreviewDialogClosure(args).linkClosureAndJoinPoint(69648));
    }

    private void saveBeautyState() {
        PreferenceManager.getInstance().putBoolean("multi_beauty_effect_state", beautyEnabled);
        PreferenceManager.getInstance().commit();
    }

    private void toggleBeauty() {
        if (beautyEnabled) {
            beautyImg.setImageResource(R.drawable.beauty_switch_off);
            beautyEnabled = false;
            beautyTxt.setText("美颜关");
        } else {
            beautyImg.setImageResource(R.drawable.beauty_switch_on);
            beautyEnabled = true;
            beautyTxt.setText("美颜开");
        }
        // The preview changes immediately even though the choice is not yet saved.
        videoManager.enableBeauty(beautyEnabled);
    }

    public void setHasApply(boolean hasApply) {
        this.hasApply = hasApply;
    }

    private void showApplied() {
        successLayout.setVisibility(View.VISIBLE);
        applyBtn.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
    }

    private void showApplyButton() {
        successLayout.setVisibility(View.GONE);
        applyBtn.setVisibility(View.VISIBLE);
        switchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each start so a dialog reused after an apply shows the button again instead of
        // the success layout.
        showApplyButton();
        updateViews();
        // The listener is attached here rather than at construction, so the preview only starts
        // once the dialog is started and its texture becomes available.
        textureView.setSurfaceTextureListener(new SurfaceListener());

    }

    private void initVideoManager() {
        videoManager = new VideoManager(context);
        videoManager.setBeautyAuthKey("BEAUTY_AUTH_KEY_PLACEHOLDER");
        // The front camera is requested only when the device reports at least two cameras;
        // otherwise VideoManager's own default facing stays.
        if (Camera.getNumberOfCameras() >= 2) {
            videoManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        videoManager.setEventListener(this);
    }

    private void startPreview() {
        // Both the manager and a live surface are needed; calls made before the texture is
        // available simply return.
        if (videoManager == null || surface == null) {
            return;
        }

        boolean hasSize = true;
        // If either dimension is zero, both are cleared and hasSize is false; for example, 720×0
        // becomes 0×0 with hasSize false.
        if (viewWidth == 0 || viewHeight == 0) {
            hasSize = false;
            viewWidth = 0;
            viewHeight = 0;
        }
        try {
            videoManager.init_view(surface, viewWidth, viewHeight, hasSize);
            videoManager.startPreview(null);
            // Beauty and mirroring are applied after the preview starts, using the flag loaded in
            // onStart.
            videoManager.enableBeauty(beautyEnabled);
            videoManager.setFrontMirror(true);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onVideoEvent(int eventCode) {
        switch (eventCode) {
            // Event 14 surfaces the camera-unavailable message as a toast.
            case 14:
                ToastUtils.show(ResourceUtils.getString(R.string.live_camera_unavailable));
                break;
            case 4096:
                if (linkModel != null) {

                }
                break;
        }
    }

    private void releaseSurface() {
        // Nulling after release keeps a later destroy callback or second dismissal from releasing
        // the surface again.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (videoManager != null) {
            videoManager.stopPreview();
            videoManager.release();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setCallBack(ApplyCallback callBack) {
        this.callBack = callBack;
    }

    public class SurfaceListener implements TextureView.SurfaceTextureListener {


        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (surface != null) {
                viewWidth = width;
                viewHeight = height;
                // Each newly available texture gets a fresh Surface wrapper, and the preview is
                // restarted on it.
                MultiLinkUserApplyPreviewDialog.this.surface = new Surface(surface);
                startPreview();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            viewWidth = width;
            viewHeight = height;
            if (videoManager != null) {
                // Only the size is forwarded; the preview keeps running on the existing surface.
                videoManager.setNewScWH(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (MultiLinkUserApplyPreviewDialog.this.surface != null) {
                MultiLinkUserApplyPreviewDialog.this.surface.release();
                MultiLinkUserApplyPreviewDialog.this.surface = null;
            }
            // Returning true tells TextureView it may release the SurfaceTexture itself, since
            // this listener keeps no reference to it.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    private void superOnClick(View v) {
        super.onClick(v);
    }

}
