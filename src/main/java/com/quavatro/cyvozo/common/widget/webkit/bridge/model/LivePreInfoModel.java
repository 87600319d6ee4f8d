package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import java.util.Map;

/**
 * "updatePreData": the page hands new data for the live preview.
 */
public class LivePreInfoModel {

    public String action;

    public Map<String, Object> data;
}
