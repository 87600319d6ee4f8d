/*
 * Shows a slide-up bar of secret-code share buttons, inflated from a ViewStub on the first
 * ADD_USER CheckButtonEvent. onAddUserEvent inflates and shows the view, then toggles the bar:
 * showShareBar slides it up and posts ShareVisibleParam(true), and runPendingActions slides it
 * down and posts ShareVisibleParam(false). The WX and QQ buttons open a confirm dialog; its
 * callback copies text built from the live room to the clipboard, opens the target app and reports
 * a share action. The third button opens DMGT's gift contributor list for the current user, and
 * every button also collapses the bar.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.inkecommand.InkeCommandShare;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.share.channels.ShareDispatcher;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.params.ShareVisibleParam;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.event.CheckButtonEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

public class SecretRoomShareController extends BaseRoomModule {

    /**
     * Set to true before inflating, so the stub is inflated at most once; a ViewStub leaves the
     * view hierarchy once inflated and cannot be found or inflated again.
     */
    private boolean viewInflated = false;

    /**
     * Root of the inflated stub; set together with viewInflated in ensureViewInflated.
     */
    private View secretShareView;

    // 分享栏展开的状态
    private boolean shareBarVisible = false;

    public SecretRoomShareController(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    private void ensureViewInflated() {
        if (!viewInflated) {
            viewInflated = true;

            ViewStub stub = (ViewStub) getRoomActivity().findViewById(R.id.secret_room_share_stub);
            View rootView = stub.inflate();

            secretShareView = rootView;
            bindShareButtons(rootView);
        }
    }

    // 显示分享按钮
    private void showShareView() {
        ensureViewInflated();

        secretShareView.setVisibility(View.VISIBLE);
    }

    private View getShareView() {
        // Reached only while shareBarVisible is true, which first happens after onAddUserEvent has
        // inflated the view, so the assertions hold on those paths.
        Contracts.assertCondition(viewInflated);
        Contracts.assertValid(secretShareView != null);

        return secretShareView;
    }

    private void bindShareButtons(View rootView) {
        View img_creator_wx_share = rootView.findViewById(R.id.img_creator_wx_share);
        // ClickUtils.isFastClick drops rapid repeat taps; an accepted tap starts the share flow
        // and collapses the bar in the same step.
        img_creator_wx_share.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick(v)) {
                shareToWeixin();

                runPendingActions();
            }
        });

        View img_creator_qq_share = rootView.findViewById(R.id.img_creator_qq_share);
        img_creator_qq_share.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick(v)) {
                shareToQq();

                runPendingActions();
            }
        });

        View img_creator_inke_share = rootView.findViewById(R.id.img_creator_inke_share);
        img_creator_inke_share.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick(v)) {
                shareToInke();

                runPendingActions();
            }
        });
    }

    private void shareToWeixin() {
        TipDialogs.showConfirmDialog(getRoomActivity(), ResourceUtils.getString(R.string.inke_secretcode)
                , ResourceUtils.getString(R.string.inke_secret_share_dialog_content), "", dialog -> {
            // This runs later in the dialog callback; at call time the method only shows the
            // dialog and marks it as showing.
            String result = buildShareText();

            // A checkWxState of 0 or -1 shows the not-installed toast and dispatches code 4 on
            // message 50000 with different texts. Any other state copies the text and opens the
            // app, provided the text is non-empty and the clipboard service exists; otherwise the
            // failure toast is shown.
            int state = WxShareHelper.checkWxState();
            ClipboardManager clipManager = (ClipboardManager) getRoomActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
            if (state == 0) {
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
            } else if (state == -1) {
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
            } else if (!TextUtils.isEmpty(result) && clipManager != null) {
                clipManager.setPrimaryClip(ClipData.newPlainText(null, result));
                WxShareHelper.getInstance(getRoomActivity()).openWeChat();

                LiveModel mLiveModel = getLiveModel();
                // Reached only with non-empty text, which buildShareText returns only after
                // getLiveModel has returned a model; the creator id falls back to 0 when no
                // creator is set.
                ShareTracker.sendShareAction(mLiveModel.id, mLiveModel.creator != null ? mLiveModel.creator.id : 0
                        , ShareDispatcher.getShareParams(mLiveModel), "secret", "weixin", "1", "live", "", "secret");
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
            }

            dialog.dismiss();

            // Clears the flag set when the dialog was shown, under the same in-room condition used
            // when setting it.
            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setDialogShowing(false);
            }
        });

        if (RoomManager.ins().isInRoom) {
            // Set right after the dialog is requested, and cleared again in the callback above.
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    private void shareToInke() {
        DMGT.openGiftContributorList(getRoomActivity(), UserManager.getInstance().getUid());
    }


    private void shareToQq() {
        TipDialogs.showConfirmDialog(getRoomActivity(), ResourceUtils.getString(R.string.inke_secretcode)
                , ResourceUtils.getString(R.string.inke_secret_share_dialog_content), "", dialog -> {
            String result = buildShareText();

            Activity mContext = getRoomActivity();
            ClipboardManager clipManager = (ClipboardManager) mContext.getSystemService(Activity.CLIPBOARD_SERVICE);
            // If the package is installed but has no launch intent, nothing is copied or started,
            // yet the share action below is still sent. If it is not installed, a toast is shown
            // and the action is sent as well.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");

            if (!TextUtils.isEmpty(result) && clipManager != null) {
                if (isPackageInstalled(mContext, "com.tencent.mobileqq")) {
                    if (intent != null) {
                        clipManager.setPrimaryClip(ClipData.newPlainText(null, result));
                        ActivityStarter.startActivity(mContext, intent);
                    }
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.share_with_not_instal_qq));
                }

                LiveModel mLiveModel = getLiveModel();
                ShareTracker.sendShareAction(mLiveModel.id, mLiveModel.creator != null ? mLiveModel.creator.id : 0
                        , ShareDispatcher.getShareParams(mLiveModel), "secret", "qq", "1", "live", "", "secret");
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
            }

            dialog.dismiss();

            if (RoomManager.ins().isInRoom) {
                RoomUserInfoManager.getInstance().setDialogShowing(false);
            }
        });

        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    /**
     * Returns "" when no LiveModel is loaded. With a model but no creator, an empty nickname and
     * uid are passed along with the room's city, name, id and pub_stat.
     */
    private String buildShareText() {
        LiveModel mLiveModel = getLiveModel();

        String result = "";
        if (mLiveModel != null) {
            UserModel creator = mLiveModel.creator;

            String nickname = "";
            String uid = "";
            if (creator != null) {
                nickname = creator.nick;
                uid = String.valueOf(creator.id);
            }
            result = InkeCommandShare.buildShareText(nickname, uid, mLiveModel.city
                    , mLiveModel.name, mLiveModel.id, mLiveModel.pub_stat);
        }

        return result;
    }


    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which is read as not
     * installed. The GET_UNINSTALLED_PACKAGES flag also matches packages that were removed but
     * kept their data.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }


    /**
     * 弹出动画
     */
    private void showShareBar() {
        if (!shareBarVisible) {
            shareBarVisible = true;

            View shareView = getShareView();
            EventBus.getDefault().post(new ShareVisibleParam(true));
            AnimatorSet animatorSet = new AnimatorSet();
            // Slides from one view height below the resting place up to 0 in 100 ms at constant
            // speed; e.g. a 240 px tall bar starts at translationY 240. getHeight is 0 before the
            // first layout, in which case it animates from 0 to 0.
            animatorSet.play(ObjectAnimator.ofFloat(shareView, "translationY",
                    new float[]{(float) shareView.getHeight(), 0.0F}));
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(100L).start();
        }
    }

    /**
     * 收起动画
     */
    public void runPendingActions() {
        // Does nothing when the bar is not up, so the button handlers and onAddUserEvent can call
        // it without checking. The view stays VISIBLE and only moves down by its height.
        if (shareBarVisible) {
            shareBarVisible = false;

            View shareView = getShareView();

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.play(ObjectAnimator.ofFloat(shareView, "translationY",
                    new float[]{0.0F, (float) shareView.getHeight()}));

            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(100L).start();

            EventBus.getDefault().post(new ShareVisibleParam(false));
        }
    }


    public void onAddUserEvent(CheckButtonEvent event) {
        // Each ADD_USER event toggles the bar: the first shows it and the next hides it.
        // showShareView runs every time, but it inflates only once.
        if (event.getCheckButton().equals("ADD_USER")) {
            showShareView();
            if (!shareBarVisible) {
                showShareBar();
            } else {
                runPendingActions();
            }
        }
    }

}
