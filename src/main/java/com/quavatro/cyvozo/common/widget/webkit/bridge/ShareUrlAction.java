/*
 * Hands share info from a web page to the host: parseParams maps the action JSON onto a
 * ShareInfoModel, and execute passes it to setShareInfo.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class ShareUrlAction extends JsBridgeAction {

    private ShareInfoModel shareModel;

    public ShareUrlAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        shareModel = SafeJsonUtils.fromJson(actionStr, ShareInfoModel.class);
    }

    @Override
    public void execute() {
        // Unlike the login and payment actions, this one filters out a null model.
        if (shareModel != null && jsListener != null) {
            jsListener.setShareInfo(shareModel);
        }
    }


}
