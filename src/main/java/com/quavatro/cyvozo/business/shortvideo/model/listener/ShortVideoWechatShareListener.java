/*
 * Reports WeChat share results, choosing friends or timeline on each message from the scene last
 * stored on the shared WxShareHelper. Result codes 1 to 4 map to success, cancel, authorization
 * failure and unknown failure, and other codes send nothing.
 */
package com.quavatro.cyvozo.business.shortvideo.model.listener;

import android.content.Context;

import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class ShortVideoWechatShareListener extends ShareListenerBase {

    private static final String LOG_TAG = ShortVideoWechatShareListener.class.getSimpleName();

    /**
     * Overwritten on every message, so it reflects the scene of the most recent result; it also
     * names the channel in status reports.
     */
    private String shareChannel = "wechat_friends";

    /**
     * Held only so that handleMessage can look up the WxShareHelper instance.
     */
    private Context context;

    public ShortVideoWechatShareListener(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
        // The scene last stored on the shared WxShareHelper picks the channel. 1 means timeline; 0
        // and any other value count as friends.
        int scene = WxShareHelper.getInstance(this.context).shareTo;
        switch (scene) {
            case 0:
                this.shareChannel = "wechat_friends";
                break;
            case 1:
                this.shareChannel = "wechat_timeline";
                break;
            default:
                this.shareChannel = "wechat_friends";
                break;
        }

        // Friends reports go out as "weixin" and timeline reports as "weixin_zone"; for example,
        // scene 1 gives channel "wechat_timeline" and report platform "weixin_zone".
        boolean isWXFriend = this.shareChannel.equals("wechat_friends");
        switch (arg1) {
            case 1:
                // Success reports the share before the status, while the other cases send the
                // status first.
                reportShare(isWXFriend ? "weixin" : "weixin_zone", "0", "");
                reportStatus(this.shareChannel, String.valueOf(dataobj), "status_" + arg2);
                break;
            case 2:
                reportStatus(this.shareChannel, String.valueOf(dataobj), "status_" + arg2);
                reportShare(isWXFriend ? "weixin" : "weixin_zone", "-1", "分享取消");
                break;
            case 3:
                reportStatus(this.shareChannel, String.valueOf(dataobj), "status_" + arg2);
                reportShare(isWXFriend ? "weixin" : "weixin_zone", "-1", "分享授权失败");
                break;
            case 4:
                reportStatus(this.shareChannel, String.valueOf(dataobj), "status_" + arg2);
                reportShare(isWXFriend ? "weixin" : "weixin_zone", "-1", "分享失败-原因未知");
                break;

            default:
                break;
        }

    }
}
