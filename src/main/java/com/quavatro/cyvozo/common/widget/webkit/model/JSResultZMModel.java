package com.quavatro.cyvozo.common.widget.webkit.model;

import java.util.Map;

/**
 * The certification result parameters sent back to the page.
 */
public class JSResultZMModel {

    public String action;

    public Map<String, String> data;
}
