/*
 * Share parameters that add a thumbnail ShareImage to the base title, content and target URL; the
 * thumb stays null until setThumb is called.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

/**
 * 带图片的的分享参数
 */

public class ThumbShareParam extends ShareParam {

    private ShareImage thumb;

    public ThumbShareParam() {
        super();
    }

    public ThumbShareParam(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public ShareImage getThumb() {
        return thumb;
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }

}
