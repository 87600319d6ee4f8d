package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

/**
 * "wxcertification": the page asks for a WeChat authorisation.
 */
public class WxEmpowerModel {

    public String action;
}
