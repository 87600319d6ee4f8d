/*
 * Turns a JSON message from a web page into a bridge action object. The caller hands the raw JSON
 * and a callback to createAction. parseAction pulls out the "action" field, and buildAction picks
 * the matching JsBridgeAction subclass, passing it the same full JSON and callback so that each
 * subclass parses its own parameters. An unknown, missing or unparseable action yields null, so
 * callers must check the result before using it.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, so one instance can serve any number of messages.
 */
public class ActionFactory {
    public ActionFactory() {
    }

    /**
     * Public entry point; it delegates to buildAction and returns its result, which may be null.
     */
    public JsBridgeAction createAction(String actionJson, JsBridgeCallback jsListener) {
        return buildAction(actionJson, jsListener);
    }

    private JsBridgeAction buildAction(String actionJson, JsBridgeCallback jsListener) {
        JsBridgeAction jsAction = null;
        String action = parseAction(actionJson);

        // The first six names must match exactly, while the rest ignore case:
        // {"action":"SETTITLE"} builds a SetTitleAction, but {"action":"JSPAY"} matches nothing
        // and yields null.
        if ("setTitleRightButton".equals(action)) {
            jsAction = new SetTitleRightButtonAction(actionJson, jsListener);
        } else if ("shareUrl".equals(action)) {
            jsAction = new ShareUrlAction(actionJson, jsListener);
        } else if ("updatePreData".equals(action)) {
            jsAction = new UpdatePreDataAction(actionJson, jsListener);
        } else if ("JSClosePage".equals(action)) {
            jsAction = new ClosePageAction(actionJson, jsListener);
        } else if ("jsPay".equals(action)) {
            jsAction = new JsPayAction(actionJson, jsListener);
        } else if ("followAnchor".equals(action)) {
            jsAction = new FollowAnchorAction(actionJson, jsListener);
        } else if ("shareRedPocketImage".equalsIgnoreCase(action)) {
            jsAction = new ShareRedPocketImageAction(actionJson, jsListener);
        } else if ("webNeedLogin".equalsIgnoreCase(action)) {
            jsAction = new WebNeedLoginAction(actionJson, jsListener);
        } else if ("bindPhone".equalsIgnoreCase(action)) {
            jsAction = new BindPhoneAction(actionJson, jsListener);
        } else if ("isAlipayInstalled".equalsIgnoreCase(action)) {
            jsAction = new AlipayInstalledAction(actionJson, jsListener);
        } else if ("performIdcertificationInfo".equalsIgnoreCase(action)) {
            jsAction = new IdCertificationInfoAction(actionJson, jsListener);
        } else if ("zmcertification".equalsIgnoreCase(action)) {
            jsAction = new ZmCertificationAction(actionJson, jsListener);
        } else if ("setTitle".equalsIgnoreCase(action)) {
            jsAction = new SetTitleAction(actionJson, jsListener);
        } else if ("openlink".equalsIgnoreCase(action)) {
            jsAction = new OpenLinkAction(actionJson, jsListener);
        } else if ("redeemDiamonds".equalsIgnoreCase(action)) {
            jsAction = new RedeemDiamondsAction(actionJson, jsListener);
        } else if ("wxcertification".equalsIgnoreCase(action)) {
            jsAction = new WxCertificationAction(actionJson, jsListener);
        }

        // Stays null when no branch matched, including when parsing failed and left the empty
        // string.
        return jsAction;
    }

    /**
     * Reads the top-level "action" field. optString gives "" when the key is absent, and a JSON
     * syntax error or any other Throwable leaves the initial "", so this method returns a string
     * instead of throwing.
     */
    private static String parseAction(String json) {
        String action = "";

        try {
            try {
                JSONObject jsonObject = new JSONObject(json);
                action = jsonObject.optString("action");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // 解析失败时返回空 action
        }
        return action;
    }
}
