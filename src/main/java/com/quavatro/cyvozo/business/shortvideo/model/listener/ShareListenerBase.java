/*
 * Serves as the base for share listeners: subclasses turn each share result into reportShare and
 * reportStatus calls, and the feed set here supplies the ids sent to ShareTracker.
 */
package com.quavatro.cyvozo.business.shortvideo.model.listener;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;

/**
 * 短视频详情页面分享到第三方平台 监听基类
 */

public abstract class ShareListenerBase implements MessageListener {

    protected static final String TAG = ShareListenerBase.class.getSimpleName();

    protected String enter = "";//入口场景

    protected String shareSource = "feed";//分享的来源

    private FeedUserInfoModel feedModel;

    public void setFeedModel(FeedUserInfoModel feedModel) {
        this.feedModel = feedModel;
    }

    public void setEnter(String enter) {
        this.enter = enter;
    }

    /**
     * Has an empty body here, so status reports go nowhere unless a subclass overrides this
     * method.
     */
    protected void reportStatus(String platform, String errmsg, String status) {
    }

    /**
     * 打点上报
     */
    protected void reportShare(String platform, String state, String errmsg) {
        // Without a feed model the report uses feed id "0" and uid 0, so setFeedModel must run
        // before a result arrives for real ids to be sent.
        if (feedModel == null) {
            ShareTracker.sendShareResultNoRole("0", 0, platform, state, errmsg);
        } else {
            ShareTracker.sendShareResultNoRole(String.valueOf(feedModel.feedId), feedModel.uid, platform, state, errmsg);
        }
    }

}
