/*
 * Content of an operations pop-up as read from the server: a title, an image, a link and
 * background sizes stated against a design width. Only the link can be replaced after reading.
 */
package com.quavatro.cyvozo.business.main.operationPop.entity;

import java.io.Serializable;

/**
 * 运营弹窗内容：标题、图片、跳转链接，以及按设计宽度 base_width 给出的背景尺寸
 */
public class OperationPopContent implements Serializable {
    private String title;
    private String image;
    private String link;
    /**
     * All three sizes are floats, so fractional design values are kept.
     */
    private float base_width;
    private float bk_width;
    private float bk_height;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public float getBase_width() {
        return base_width;
    }

    public float getBk_width() {
        return bk_width;
    }

    public float getBk_height() {
        return bk_height;
    }
}
