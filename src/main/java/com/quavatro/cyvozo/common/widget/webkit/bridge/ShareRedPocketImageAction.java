/*
 * Supplies red pocket image sharing data from a web page: parseParams maps the action JSON onto a
 * RedPocketShareModel, and execute hands it to setShareRedPocketImageInfo.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketShareModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class ShareRedPocketImageAction extends JsBridgeAction {

    private RedPocketShareModel redPocketModel;

    public ShareRedPocketImageAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        redPocketModel = SafeJsonUtils.fromJson(actionStr, RedPocketShareModel.class);
    }

    @Override
    public void execute() {
        // The call is skipped silently when parsing gave no model or there is no callback, so
        // setShareRedPocketImageInfo never receives null.
        if (redPocketModel != null && jsListener != null) {
            jsListener.setShareRedPocketImageInfo(redPocketModel);
        }
    }

}
