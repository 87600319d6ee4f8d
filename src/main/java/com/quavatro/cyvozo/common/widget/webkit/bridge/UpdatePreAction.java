/*
 * Carries a preview-live status change from the page: prepareData parses the message into a
 * LivePreModel, and execute passes it to the listener's updateLivePreInfo.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.LivePreModel;

/**
 * 修改预告直播状态
 */
public class UpdatePreAction extends BaseAction {

    private LivePreModel livePreInfo;

    public UpdatePreAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    @Override
    public void prepareData() {
        livePreInfo = JsonUtils.fromJson(actionName, LivePreModel.class);
    }

    @Override
    public void execute() {
        // A null model or listener ends the action with no call, so an unparsed message changes
        // nothing.
        if (livePreInfo != null && listener != null) {
            listener.updateLivePreInfo(livePreInfo);
        }
    }

}
