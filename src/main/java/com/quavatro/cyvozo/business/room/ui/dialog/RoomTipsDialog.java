/*
 * Shows an in-room tips popup: a background image scaled to screen width with an invisible button
 * area placed over it. showTips validates the model, scales the image size and hot area from the
 * model's base width to the screen width, and hands them to loadBackground, which sizes both views
 * and shows the dialog only after the bitmap loads. Clicks are handed with a join point to
 * RoomVisitorAspect.aroundOnClick; onViewClicked holds the handling, where the button opens the
 * model's link and closes, and the container closes only in click mode 1. Each show reports the
 * popup id to the server. While attached, the dialog listens on EventBus for ReloadSignal and
 * dismisses itself; while the user is in a room, show and dismiss update the room user-info
 * manager.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.business.main.operationPop.OperationPopApi;
import com.quavatro.cyvozo.business.room.entity.RoomTipsDialogModel;
import com.quavatro.cyvozo.business.room.entity.RoomTipsModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.RoundImageView;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

/**
 * 直播间tips提示框
 */
public class RoomTipsDialog extends CommonDialog {
    /**
     * Static join point describing onClick's execution, built once in the static block and reused
     * for every click.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    private static final String TAG = RoomTipsDialog.class.getSimpleName();

    static {
        initJoinPoints();
    }

    // UI
    protected CyvoZoBaseActivity activity;
    private int screenWidth;
    private View containerView;
    private RoundImageView backgroundImage;
    private View buttonView;

    private RoomTipsModel tipsModel;
    private String liveId;

    private static void initJoinPoints() {
        // Uses the AspectJ runtime Factory to describe onClick(View v) returning void on this
        // class.
        Factory factory = new Factory("RoomTipsDialog.java", RoomTipsDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.dialog.RoomTipsDialog",
                        "android.view.View", "v", "", "void"), 116);
    }

    /**
     * The context must be an CyvoZoBaseActivity, because the cast fails for any other type. The
     * window spans the full width and the screen height minus the status bar.
     */
    public RoomTipsDialog(Context context) {
        super(context, R.style.room_tips_dialog);
        activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_room_tips, null));
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = DensityUtils.getScreenHeight(GlobalContext.getAppContext())
                - ScreenUtils.getStatusBarHeight(GlobalContext.getAppContext());
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        // Target width that showTips scales the model's base width to.
        screenWidth = DensityUtils.getScreenWidth(GlobalContext.getAppContext());
        bindViews();
    }

    private void loadBackground(String backgroundUrl, int bgWidth, int bgHeight, Rect rect) {
        String url = ImageUrlBuilder.buildUrl(backgroundUrl);
        ImageLoader.prepare(url);
        // The cast assumes the image's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParamsImage = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();

        layoutParamsImage.width = bgWidth;
        layoutParamsImage.height = bgHeight;
        backgroundImage.setLayoutParams(layoutParamsImage);

        // show is called only from this callback, when the token is 0 and the bitmap is non-null,
        // so a failed load leaves the dialog hidden.
        ImageLoader.loadBitmap(0, url, bgWidth, bgHeight, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(int asyncToken, Bitmap bitmap) {
                if (asyncToken == 0 && bitmap != null) {
                    backgroundImage.setImageBitmap(bitmap);
                    show();
                    // Uses the liveId stored by showTips.
                    RoomUserInfoManager.getInstance().markTipsShown(liveId);
                    ensureLiveId("1");
                } else {
                    ensureLiveId("0");
                }
            }
        });

        // 根据屏幕宽度，适应宽高
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();


        // The button is sized to the rect and placed at its top-left corner through margins inside
        // its parent.
        layoutParams.width = rect.width();
        layoutParams.height = rect.height();

        layoutParams.leftMargin = rect.left;
        layoutParams.topMargin = rect.top;
        buttonView.setLayoutParams(layoutParams);
    }

    private void ensureLiveId(String view) {
        // A null or empty liveId becomes "".
        if (TextUtils.isEmpty(liveId)) {
            liveId = "";
        }
    }

    protected void bindViews() {
        containerView = findViewById(R.id.rl_container);
        backgroundImage = (RoundImageView) findViewById(R.id.iv_bg);
        buttonView = findViewById(R.id.view_btn);

        // All three views send clicks to onClick; the background image has no case in
        // onViewClicked, so tapping it does nothing.
        containerView.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Bundles the dialog, the clicked view and a new join point into a closure and passes it
        // to RoomVisitorAspect.aroundOnClick.
        RoomVisitorAspect.getInstance().aroundOnClick(new RoomTipsDialogClickClosure(new Object[]{this,
                v, Factory
                .makeJP(clickJoinPoint, this, this,
                        v)}).linkClosureAndJoinPoint(
                69648));
    }

    /**
     * Static and given the dialog explicitly; tipsModel is dereferenced without a check, so
     * showTips must have set it before any click.
     */
    static final void onViewClicked(RoomTipsDialog dialog, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.view_btn://按键区域
                String link = dialog.tipsModel.getRoomTipsDialogModel().getLink();
                if (!TextUtils.isEmpty(link)) {
                    CommonUtils.openLink(dialog.getContext(), link, "web");
                }
                dialog.dismiss();
                break;
            case R.id.rl_container:
                // Tapping outside the image closes the dialog only when click mode is 1.
                if (dialog.tipsModel.getClick_mod() == 1) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        // Because loadBackground's callback calls show, the report is sent each time a bitmap
        // loads; both callbacks are empty, so the result is ignored.
        loadOperationPop();

        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    private void loadOperationPop() {
        if (tipsModel != null) {
            OperationPopApi.reportPopupClicked(this.tipsModel.getId(), new HttpCallback<ObjectResponse<BaseModel>>() {
                @Override
                public void onSuccess(ObjectResponse<BaseModel> response) {
                }

                @Override
                public void onFail(int code, String desc) {
                }
            }).subscribe(new DefaultSubscriber<>("RoomTipsDialog upData()"));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(false);
        }
    }

    public void showTips(String liveId, RoomTipsModel tipsModel) {
        // Every early return leaves the dialog unshown and, past this first check, leaves liveId
        // and tipsModel updated.
        if (tipsModel == null) return;

        this.liveId = liveId;
        this.tipsModel = tipsModel;

        RoomTipsDialogModel model = tipsModel.getRoomTipsDialogModel();
        if (model == null || TextUtils.isEmpty(model.getImage()) || model.getBaseWidth() <= 0 || model
                .getBkWidth() <= 0 || model.getBkHeight() <= 0) {
            return;
        }

        // Example: screen width 1080 and base width 750 give scale 1.44, so a 600x800 background
        // becomes bgWidth 864 and bgHeight 1152.
        float scale = screenWidth * 1.0f / model.getBaseWidth();

        int bgWidth = Math.round(model.getBkWidth() * scale);
        int bgHeight = Math.round(model.getBkHeight() * scale);
        if (bgWidth <= 0 || bgHeight <= 0) {
            return;
        }

        // hotArea holds left, width, top and height in base units; with scale 1.44, [100, 400,
        // 600, 120] gives left 144, right 720, top 864 and bottom 1037 (172.8 rounds to 173).
        List<Integer> hotArea = model.getHotArea();
        int left = 0;
        int top = 0;
        int right = bgWidth;
        int bottom = bgHeight;

        // With fewer than four entries, the button covers the whole background.
        if (hotArea != null && hotArea.size() >= 4) {
            left = Math.round(1.0f * hotArea.get(0) * scale);
            if (left < 0) {
                left = 0;
            }

            top = Math.round(1.0f * hotArea.get(2) * scale);
            if (top < 0) {
                top = 0;
            }

            right = left + Math.round(1.0f * hotArea.get(1) * scale);
            // Right and bottom are capped at the background size, while left and top are only
            // floored at 0.
            if (right > bgWidth) {
                right = bgWidth;
            }

            bottom = top + Math.round(1.0f * hotArea.get(3) * scale);
            if (bottom > bgHeight) {
                bottom = bgHeight;
            }
        }

        Rect rect = new Rect(left, top, right, bottom);

        loadBackground(model.getImage(), bgWidth, bgHeight, rect);
    }

    /**
     * EventBus calls this by name on the main thread when a ReloadSignal is posted.
     */
    public void onEventMainThread(ReloadSignal reloadSignal) {
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering the dialog twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from delivering to, or holding, a closed dialog.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
