/*
 * Parses the page's red-pocket share message into a RedPocketImageModel and forwards it through
 * setShareRedPocketImageInfo, in the same order as the other actions: prepareData first, then
 * execute.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketImageModel;

/**
 * 分享红包
 */
public class ShareRedPocketAction extends BaseAction {

    public ShareRedPocketAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    /**
     * Declared after the constructor but filled only by prepareData; execute skips the listener
     * while it is null.
     */
    private RedPocketImageModel redPocketInfo;

    @Override
    public void prepareData() {
        redPocketInfo = JsonUtils.fromJson(actionName, RedPocketImageModel.class);
    }

    @Override
    public void execute() {
        if (redPocketInfo != null && listener != null) {
            listener.setShareRedPocketImageInfo(redPocketInfo);
        }
    }
}
