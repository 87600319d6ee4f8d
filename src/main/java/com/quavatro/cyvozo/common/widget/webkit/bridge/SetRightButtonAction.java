/*
 * Reads the page's request to configure the right-hand button into a RightButtonModel, and in the
 * UI step hands it to the listener's setRightButton.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.action.BaseAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RightButtonModel;

public class SetRightButtonAction extends BaseAction {

    private RightButtonModel rightButton;

    public SetRightButtonAction(String action, JsBridgeCallback inkeWebJsListener) {
        super(action, inkeWebJsListener);
    }

    @Override
    public void prepareData() {
        rightButton = JsonUtils.fromJson(actionName, RightButtonModel.class);
    }

    @Override
    public void execute() {
        // Both checks matter: a null model, as left when prepareData has not run or parsing gave
        // nothing, is dropped without calling the listener.
        if (rightButton != null && listener != null) {
            listener.setRightButton(rightButton);
        }
    }

}
