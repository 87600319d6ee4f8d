/*
 * Lets a web page set the host's title: parseParams maps the action JSON onto a SetTitleModel, and
 * execute hands it to the callback's setTopTitle.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class SetTitleAction extends JsBridgeAction {

    private SetTitleModel titleModel;

    public SetTitleAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        titleModel = SafeJsonUtils.fromJson(actionStr, SetTitleModel.class);
    }

    @Override
    public void execute() {
        // Only the callback is null-checked; the model is forwarded even when it is null.
        if (jsListener != null) {
            jsListener.setTopTitle(titleModel);
        }
    }

}
