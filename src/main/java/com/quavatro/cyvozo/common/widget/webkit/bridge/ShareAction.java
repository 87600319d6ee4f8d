/*
 * Parses a share request from the page into a ShareModel during prepareData, and in execute passes
 * it to the listener's setShareInfo.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareModel;

/**
 * 分享内容
 */
public class ShareAction extends BaseAction {

    private ShareModel shareInfo;

    public ShareAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    @Override
    public void prepareData() {
        shareInfo = JsonUtils.fromJson(actionName, ShareModel.class);
    }

    @Override
    public void execute() {
        // Nothing reaches the listener when either the parsed model or the listener is null, so an
        // unparsed message has no effect.
        if (shareInfo != null && listener != null) {
            listener.setShareInfo(shareInfo);
        }
    }
}
