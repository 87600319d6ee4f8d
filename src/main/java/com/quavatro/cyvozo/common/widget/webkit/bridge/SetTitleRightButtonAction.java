/*
 * Lets a web page configure the title bar's right button: parseParams maps the action JSON onto a
 * RightButtonModel, and execute passes it to setRightButton.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RightButtonModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class SetTitleRightButtonAction extends JsBridgeAction {

    private RightButtonModel rightButtonModel;

    public SetTitleRightButtonAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        rightButtonModel = SafeJsonUtils.fromJson(actionStr, RightButtonModel.class);
    }

    @Override
    public void execute() {
        // The call is skipped silently if there is no parsed model or no callback, so
        // setRightButton never receives null.
        if (rightButtonModel != null && jsListener != null) {
            jsListener.setRightButton(rightButtonModel);
        }
    }

}
