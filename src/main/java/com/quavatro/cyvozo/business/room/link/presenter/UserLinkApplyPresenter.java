/*
 * Sends the current user's link applications over the socket and reports the reply to a result
 * listener. askLink and askGuessLink send an apply event for the stored url and set applying.
 * onApplyResult reports accepted or rejected only while applying is set, and then clears it.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.ui.LinkApplyResultListener;

public class UserLinkApplyPresenter {
    private LinkApplyResultListener linkApplyView;
    private String url;
    /**
     * 是否申请中
     */
    private boolean applying = false;

    /**
     * Clears the url and listener but leaves applying as it is; resetApply clears the url and
     * applying but keeps the listener.
     */
    public void reset() {
        this.url = null;
        this.linkApplyView = null;
    }

    public void resetApply() {
        this.url = null;
        this.applying = false;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private LinkApplyMessage applyMessage;

    public void setLinkApplyView(LinkApplyResultListener userLinkApplyView) {
        this.linkApplyView = userLinkApplyView;
    }

    public void askLink() {
        LinkSocketSender.sendLinkEvent("c.la", url, "ask");
        applying = true;
    }

    public void askGuessLink() {
        LinkSocketSender.sendLinkEvent("c.guess_ask_link", url, "ask");
        applying = true;
    }

    public void onApplyResult(LinkApplyMessage applyMessage) {
        if (linkApplyView == null) {
            return;
        }

        // The message is stored even when no application is pending, but not when the listener is
        // null.
        this.applyMessage = applyMessage;
        // Replies that arrive while applying is false are ignored; a null message counts as
        // rejected.
        if (applying) {
            Logger.infoRecord(true, "申请连麦_申请");
            if (applyMessage != null && applyMessage.isSuccess()) {
                linkApplyView.onApplyAccepted();
                Logger.infoRecord(true, "申请连麦_申请成功");
            } else {
                linkApplyView.onApplyRejected();
                Logger.infoRecord(true, "申请连麦_申请失败");
            }
            applying = false;
        }
    }
}
