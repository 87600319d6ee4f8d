package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

/**
 * "setTitle": the title the page wants in the title bar.
 */
public class SetTitleModel {

    public String action;

    public TitleData data;

    public static class TitleData {
        public String title;
    }
}
