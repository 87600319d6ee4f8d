/*
 * Gathers static entry points that take a JsBridgeCallback and a bridge model for login, title,
 * diamond redemption and WeChat authorisation. Their bodies are empty, so a call has no effect.
 * The class is abstract and has only static members, so it is used without an instance.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import com.quavatro.cyvozo.common.widget.webkit.bridge.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxEmpowerModel;

public abstract class JsBridgeHandlers {

    public static void handleJsLogin(JsBridgeCallback callback, InkeJsLoginModel mModel) {
    }


    public static void handleTopTitle(JsBridgeCallback callback, SetTitleModel model) {

    }

    public static void handleRedeemDiamond(JsBridgeCallback callback, RedeemDiamondModel model) {
    }

    public static void handleWxEmpower(JsBridgeCallback callback, WxEmpowerModel model) {
    }

}
