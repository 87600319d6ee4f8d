/*
 * Handles the steps before a room opens, between a PreLiveView and a LiveLoader. enter checks that
 * the user is logged in and that audio or video is on, then shows loading and starts the network
 * load. Results come back through a single listener field that forwards each outcome to the view
 * and hides loading on finish. When phone binding or real-name verification is required, the
 * listener opens a dialog whose confirm button starts binding or opens the verification page.
 * Every view call is skipped when the view is null.
 */
package com.quavatro.cyvozo.prelive;

import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 直播前的交互
 */

public class PreLivePresenter {

    private PreLiveView view;
    private LiveLoader loader;
    private FromEntity from;

    /**
     * The loader is always the network implementation, and the same origin entity is passed
     * unchanged to every load.
     */
    public PreLivePresenter(PreLiveView iPreLiveView, FromEntity entity) {
        loader = new LiveNetLoader();
        view = iPreLiveView;
        from = entity;
    }

    /**
     * 监听房间信息的获取
     */
    private final LiveNetLoader.LoadListener listener = new LiveNetLoader.LoadListener() {
        @Override
        public void onStart() {
            if (view != null) view.showLoading();
        }

        @Override
        public void onFinish() {
            if (view != null) view.hideLoading();
        }

        @Override
        public void onToast(String errMsg) {
            if (view != null) view.showToast(errMsg);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (view != null) view.showError(errorCode, errorMsg);
        }

        @Override
        public void onLiveLoaded(LiveModel liveModel, FromEntity fromEntity) {
            if (view != null) view.showLive(liveModel, fromEntity);
        }

        @Override
        public void onNeedBindPhone() {
            if (view != null) {
                // The dialog needs the view's context; with no context the requirement is dropped,
                // and the user sees only the loading indicator being hidden by the onFinish call
                // that follows.
                final Context context = view.getContext();
                if (context != null) {
                    DialogUtils.showColoredAlertDialogCancelable(context, "提示", "绑定手机后才能开房间哦", "取消", "绑定", -1
                            , context.getResources().getColor(R.color.inke_color_1), new InkeAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onCancel(InkeAlertDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(InkeAlertDialog dialog) {
                                    // Starts account binding with the "CREATE_ROOM_PHONE_BIND"
                                    // tag, then dismisses the dialog.
                                    ServiceCenter.resolve(LoginService.class).bindAccount(context, "CREATE_ROOM_PHONE_BIND");
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }

        @Override
        public void onNeedRealName() {
            if (view != null) {
                final Context context = view.getContext();
                if (context != null) {
                    // Same cancelable dialog pattern as phone binding, but confirming opens the
                    // real-name certification page.
                    DialogUtils.showColoredAlertDialogCancelable(context, "提示", "实名认证后才能开房间哦", "取消", "立即认证", -1
                            , context.getResources().getColor(R.color.inke_color_1), new InkeAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onCancel(InkeAlertDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(InkeAlertDialog dialog) {
                                    DMGT.openRealNameCertificate(context);
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
    };


    /**
     * 开始房间
     */
    public void enter() {
        // requireLogin is checked first, so a logged-out user never reaches the audio/video check;
        // if either check fails, nothing is shown and no request is made.
        if (UserManager.getInstance().requireLogin(AppContexts.getApplication())
                && (ClubManagerInstance.getInstance().isAudioOn() || ClubManagerInstance.getInstance().isVideoOn())) {
            // onStart is called here directly because LiveNetLoader itself never calls it.
            listener.onStart();
            loader.load(listener, from);
        }
    }





}
