/*
 * Share parameters that hold a single ShareImage on top of the title, content and target URL kept
 * by ShareParam.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

/**
 * 图片分享参数
 */
public class ImageShareParam extends ShareParam {

    private ShareImage image;

    public ImageShareParam() {
        super();
    }

    public ImageShareParam(String title, String content,
                           String targetUrl) {
        super(title, content, targetUrl);
    }

    public ShareImage getImage() {
        return image;
    }

    /**
     * Returns null while no image is set, rather than failing on the missing image.
     */
    public String getImageUrl() {
        return image == null ? null : image.getUrl();
    }

    public void setImage(ShareImage image) {
        this.image = image;
    }
}
