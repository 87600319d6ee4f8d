/*
 * Abstract base holding the title, content and target URL common to every share type, with
 * subclasses adding the image, thumb or media that a share needs.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享参数
 */

public abstract class ShareParam {

    private String content;
    private String targetUrl;
    private String title;

    private Map<String, Object> extras = new HashMap<>();

    public ShareParam() {
    }

    /**
     * Arguments come in the order title, content, targetUrl, and each is stored as given, null
     * included.
     */
    public ShareParam(String title, String content,
                      String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
