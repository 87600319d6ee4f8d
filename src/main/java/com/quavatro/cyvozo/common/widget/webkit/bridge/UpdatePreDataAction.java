/*
 * Hands a LivePreInfoModel from a web page to the host: parseParams maps the action JSON onto it,
 * and execute passes it to updateLivePreInfo.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.LivePreInfoModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class UpdatePreDataAction extends JsBridgeAction {

    private LivePreInfoModel preModel;

    public UpdatePreDataAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        preModel = SafeJsonUtils.fromJson(actionStr, LivePreInfoModel.class);
    }

    @Override
    public void execute() {
        // Both a parsed model and a callback are required; otherwise the update is dropped without
        // notice.
        if (preModel != null && jsListener != null) {
            jsListener.updateLivePreInfo(preModel);
        }
    }

}
