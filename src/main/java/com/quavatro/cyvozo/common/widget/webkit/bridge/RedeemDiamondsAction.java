/*
 * Passes a diamond redemption request from a web page to the host: parseParams maps the action
 * JSON onto a RedeemDiamondModel, and execute delivers it to redeemDiamondCallBack.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

public class RedeemDiamondsAction extends JsBridgeAction {

    RedeemDiamondModel redeemModel;

    public RedeemDiamondsAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        redeemModel = SafeJsonUtils.fromJson(actionStr, RedeemDiamondModel.class);
    }

    @Override
    public void execute() {
        // Only the callback is checked, so a null model is passed through.
        if (jsListener != null) {
            jsListener.redeemDiamondCallBack(redeemModel);
        }
    }
}
