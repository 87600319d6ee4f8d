/*
 * Sends image shares to the WEIXIN and WEIXIN_MONMENT targets; the two methods differ only in that
 * target. Each first logs a share action to ShareTracker, with arguments chosen by the enter
 * value, and only then checks WxShareHelper.checkWxState, so the action is logged even when the
 * share is abandoned. A state of 0 or -1 shows the not-installed toast and dispatches an error
 * event on channel 50000; any other value wraps the bitmap in an ImageShareParam and passes it to
 * the given client, with results reported to the given listener.
 */
package com.quavatro.cyvozo.business.room.share.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareClient;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * <p>
 * 截图的分享Helper
 */
class ScreenshotShareHelper {

    static void shareImageToWeixin(Activity activity, LiveModel liveModel, String enter, ShareListener shareListener, ShareClient shareClient, Bitmap bmap, boolean manager) {
        // "start" and "secret" match case-sensitively and log the current user's uid with role
        // "0"; "record" matches in any case and logs a "record" share with an empty last argument;
        // anything else logs a "live" share. The last two branches read liveModel.creator.id, so
        // they need a non-null creator.
        if (enter.equals("start") || enter.equals("secret")) {
            ShareTracker.sendShareAction(liveModel.id, UserManager.getInstance().getUid(), "0", enter,
                    "weixin", "0", "live", "", enter);
        } else if (enter.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, ShareUtils.getShareUserRole(liveModel, manager)
                    , enter, "weixin", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, ShareUtils.getShareUserRole(liveModel, manager)
                    , enter, "weixin", "0", "live", "", enter);
        }

        // 0 and -1 show the same toast but dispatch different messages; both return before
        // anything is shared.
        switch (WxShareHelper.checkWxState()) {
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                return;

            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                return;

            default:
                ImageShareParam shareParamImage = new ImageShareParam();
                ShareImage shareImage = new ShareImage(bmap);

                shareParamImage.setImage(shareImage);
                // The bitmap is wrapped as given; this method does not check it for null.
                shareClient.share(activity, ShareTarget.WEIXIN, shareParamImage, shareListener);
                break;
        }

    }

    static void shareImageToWeixinMoment(Activity activity, LiveModel liveModel, String enter, ShareListener shareListener, ShareClient shareClient, Bitmap bmap, boolean manager) {

        // Same tracking rules as shareImageToWeixin, so a change to one branch must be copied here
        // to keep both targets logged alike.
        if (enter.equals("start") || enter.equals("secret")) {
            ShareTracker.sendShareAction(liveModel.id, UserManager.getInstance().getUid(), "0", enter,
                    "weixin", "0", "live", "", enter);
        } else if (enter.equalsIgnoreCase("record")) {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, ShareUtils.getShareUserRole(liveModel, manager)
                    , enter, "weixin", "0", "record", "", "");
        } else {
            ShareTracker.sendShareAction(liveModel.id, liveModel.creator.id, ShareUtils.getShareUserRole(liveModel, manager)
                    , enter, "weixin", "0", "live", "", enter);
        }

        // Same state handling as shareImageToWeixin; only the target passed to share below
        // differs.
        switch (WxShareHelper.checkWxState()) {
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                return;

            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                return;

            default:
                ImageShareParam shareParamImage = new ImageShareParam();
                ShareImage shareImage = new ShareImage(bmap);

                shareParamImage.setImage(shareImage);
                shareClient.share(activity, ShareTarget.WEIXIN_MONMENT, shareParamImage, shareListener);
                break;
        }
    }

}
