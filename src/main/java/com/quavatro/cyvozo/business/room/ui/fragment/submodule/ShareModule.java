/*
 * Drives the room's sharing panel, which an ADD_USER CheckButtonEvent toggles. The panel is
 * inflated from a ViewStub once, slides in or out over 100 ms, and posts ShareVisibleParam on the
 * default EventBus to announce its visibility. Its three buttons share to WeChat, to QQ, or to the
 * in-app secret live user list; the first two show a confirmation dialog, copy a share text built
 * from the live model to the clipboard, open the other app and report the share through
 * ShareTracker.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.submodule;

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
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.inkecommand.InkeCommandShare;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.share.channels.ShareDispatcher;
import com.quavatro.cyvozo.business.room.ui.activity.RoomBaseActivity;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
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

/**
 * Sharing module
 */
public class ShareModule extends BaseFragmentModule {
    /**
     * Null until the first showShareView; getShareView asserts that it has been set.
     */
    private View shareView;
    /**
     * Set before inflating, because a ViewStub cannot be inflated twice.
     */
    private boolean inflated = false;
    /**
     * Tracks the slide state, not the view's visibility: the panel stays VISIBLE after sliding
     * out.
     */
    private boolean shareShown = false;

    public ShareModule(@NonNull RoomFragmentView fragment) {
        super(fragment);
    }

    private void inflateShareView() {
        if (!inflated) {
            inflated = true;
            ViewStub stub = (ViewStub) getActivity().findViewById(R.id.secret_room_share_stub);
            View rootView = stub.inflate();

            shareView = rootView;
            bindShareButtons(rootView);
        }
    }

    private void showShareView() {
        inflateShareView();
        // Called on every toggle. Visibility is only ever set to VISIBLE here; hiding is done by
        // sliding the panel down.
        shareView.setVisibility(View.VISIBLE);
    }

    private View getShareView() {
        Contracts.assertCondition(inflated);
        Contracts.assertValid(shareView != null);
        return shareView;
    }

    private void bindShareButtons(View rootView) {
        View img_creator_wx_share = rootView.findViewById(R.id.img_creator_wx_share);
        img_creator_wx_share.setOnClickListener(v -> {
            // Each button ignores fast repeated clicks, then starts its share and slides the panel
            // away; the dialog-based shares carry on after the panel hides.
            if (!ClickUtils.isFastClick(v)) {
                shareToWeixin();
                hideShareAnimated();
            }
        });
        View img_creator_qq_share = rootView.findViewById(R.id.img_creator_qq_share);
        img_creator_qq_share.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick(v)) {
                shareToQq();
                hideShareAnimated();
            }
        });
        View img_creator_inke_share = rootView.findViewById(R.id.img_creator_inke_share);
        img_creator_inke_share.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick(v)) {
                shareToInke();
                hideShareAnimated();
            }
        });
    }

    private void shareToWeixin() {
        // The share work runs only in the dialog callback, which dismisses the dialog at the end
        // whatever the outcome.
        TipDialogs.showTitledTip(getActivity(),
                ResourceUtils.getString(R.string.inke_secretcode),
                ResourceUtils.getString(R.string.inke_secret_share_dialog_content), "", (dialog) -> {

                    String result = buildShareText();

                    int state = WxShareHelper.checkWxState();
                    ClipboardManager clipManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    // WxShareHelper states 0 and -1 both show the not-installed toast and dispatch
                    // a message with code 50000; any other state goes on to the clipboard copy.
                    if (state == 0) {
                        ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                        MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                    } else if (state == -1) {
                        ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                        MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                    } else if (!TextUtils.isEmpty(result) && clipManager != null) {
                        clipManager.setPrimaryClip(ClipData.newPlainText(null, result));
                        WxShareHelper.getInstance(getActivity()).openWeChat();

                        LiveModel mLiveModel = getLiveModel();
                        // For tracking, the creator id falls back to 0 when the room has no
                        // creator.
                        ShareTracker.sendShareAction(mLiveModel.id, mLiveModel.creator != null ? mLiveModel.creator.id : 0, ShareDispatcher.getShareParams(mLiveModel),
                                "secret", "weixin", "1", "live", "", "secret");
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                    }
                    dialog.dismiss();
                    // Undoes the visible flag that was set when the dialog was requested.
                    if (RoomManager.ins().isInRoom) {
                        RoomUserInfoManager.getInstance().setVisible(false);
                    }
                });

        // While in a room, RoomUserInfoManager's visible flag is set to true right after the
        // dialog is requested and back to false once its callback has run.
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setVisible(true);
        }
    }

    private void shareToInke() {
        DMGT.openSecretLiveUsers(((RoomBaseActivity) getActivity()), UserManager.getInstance().getUid());
    }


    private void shareToQq() {
        TipDialogs.showTitledTip(getActivity(),
                ResourceUtils.getString(R.string.inke_secretcode),
                ResourceUtils.getString(R.string.inke_secret_share_dialog_content), "", (dialog) -> {

                    String result = buildShareText();
                    Activity mContext = getActivity();
                    ClipboardManager clipManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The launch intent is fetched before the install check. It is null when the
                    // package has no launchable activity, and then nothing is copied or started.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                    if (!TextUtils.isEmpty(result) && clipManager != null) {
                        // When QQ is not installed, only a toast is shown, but the share is still
                        // reported to ShareTracker below, because tracking depends only on the
                        // text and the clipboard.
                        if (isPackageInstalled(mContext, "com.tencent.mobileqq")) {
                            if (intent != null) {
                                clipManager.setPrimaryClip(ClipData.newPlainText(null, result));
                                ActivityStarter.startActivity(mContext, intent);
                            }

                        } else ToastUtils.show(ResourceUtils.getString(R.string.share_with_not_instal_qq));

                        LiveModel mLiveModel = getLiveModel();
                        ShareTracker.sendShareAction(mLiveModel.id, mLiveModel.creator != null ? mLiveModel.creator.id : 0, ShareDispatcher.getShareParams(mLiveModel),
                                "secret", "qq", "1", "live", "", "secret");
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                    }
                    dialog.dismiss();
                    if (RoomManager.ins().isInRoom) {
                        RoomUserInfoManager.getInstance().setVisible(false);
                    }
                });
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setVisible(true);
        }
    }


    /**
     * Returns an empty string when there is no live model, which both share flows treat as
     * failure. A missing creator leaves nickname and uid empty but still builds the text.
     */
    private String buildShareText() {
        LiveModel mLiveModel = getLiveModel();
        if (mLiveModel == null) {
            return "";
        } else {
            String nickname = "";
            String uid = "";
            UserModel creator = mLiveModel.creator;
            if (creator != null) {
                nickname = creator.nick;
                uid = String.valueOf(creator.id);
            }
            return InkeCommandShare.buildShareText(nickname, uid, mLiveModel.city, mLiveModel.name, mLiveModel.id, mLiveModel.pub_stat);
        }
    }

    private static boolean isPackageInstalled(Context context, String packagename) {
        boolean installed;
        try {
            // getApplicationInfo throws NameNotFoundException for unknown packages.
            // MATCH_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept
            // their data.
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void showShareAnimated() {
        // shareShown guards against restarting the animation on repeated calls. The slide goes
        // from a translationY equal to the panel height up to 0; for example, a 200 px panel moves
        // from 200 to 0 in 100 ms.
        if (!shareShown) {
            shareShown = true;
            View shareView = getShareView();
            // The visible event is posted as the slide-in begins, while hideShareAnimated posts
            // its false event after starting the slide-out.
            EventBus.getDefault().post(new ShareVisibleParam(true));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(ObjectAnimator.ofFloat(shareView, "translationY", shareView.getHeight(),
                    0));
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(100).start();
        }
    }

    public void hideShareAnimated() {
        // Does nothing while shareShown is false, so calling it before the panel was ever inflated
        // never reaches getShareView's assertions.
        if (shareShown) {
            shareShown = false;
            View shareView = getShareView();
            final AnimatorSet animatorSet = new AnimatorSet();
            // Reverses the slide-in, from 0 to the panel height, and leaves the view VISIBLE but
            // moved below its resting place.
            animatorSet.play(ObjectAnimator.ofFloat(shareView, "translationY", 0, shareView.getHeight()));
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(100).start();
            EventBus.getDefault().post(new ShareVisibleParam(false));
        }
    }

    public void onAddUserEvent(CheckButtonEvent event) {
        // Events with any other button name are ignored. showShareView also runs when the panel is
        // about to hide, where it only sets VISIBLE again.
        if (event.getCheckButton().equals("ADD_USER")) {
            showShareView();
            if (!shareShown) {
                showShareAnimated();
            } else {
                hideShareAnimated();
            }
        }
    }
}
