package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

/**
 * "openlink": the page asks to open a url, in the app or in the browser.
 */
public class OpenLinkModel {

    public String action;

    public LinkData data;

    public static class LinkData {
        public String url;
        public boolean openInBrowser;
    }
}
