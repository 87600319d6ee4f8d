/*
 * Holds the display settings for an H5 dialog on top of the shared InKeH5Params fields, as plain
 * mutable fields with one getter and one setter each and no checks. Unset values keep their
 * defaults: zero width and height, Gravity.BOTTOM, a null rightTip and false for every flag.
 */
package com.quavatro.cyvozo.h5container.api;

import android.view.Gravity;

public class InKeH5DialogParams extends InKeH5Params{
    /**
     * Width and height stay 0 until set, and the setters accept any int, so zero or negative sizes
     * pass through unchanged.
     */
    private int height;
    private int width;
    /**
     * Expects an android.view.Gravity value, but setGravity stores any int as given and replaces
     * the bottom default.
     */
    private int gravity = Gravity.BOTTOM;
    private boolean canceledOnTouchOutside;
    private boolean isAllCorner = false;//是否四角都圆形状
    private boolean showTitleBar = false;  //是否显示标题栏，默认不显示
    private boolean showCloseBtn = false;
    private boolean showFullCloseBtn = false;

    /**
     * Reads isDelayShow, which is declared further down; methods can see instance fields wherever
     * they are declared.
     */
    public boolean isDelayShow() {
        return isDelayShow;
    }

    public void setDelayShow(boolean delayShow) {
        isDelayShow = delayShow;
    }

    private boolean vasSonicControl = false;//true为VasSonic 控制 ，默认为false;
    private boolean hqClosw = false;
    private boolean isDelayShow = false;

    public boolean isAllCorner() {
        return isAllCorner;
    }

    public void setAllCorner(boolean allCorner) {
        isAllCorner = allCorner;
    }

    /**
     * Null until setRightTip is called, and the getter returns it as is, so callers must handle
     * null.
     */
    private String rightTip;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public String getRightTip() {
        return rightTip;
    }

    public void setRightTip(String rightTip) {
        this.rightTip = rightTip;
    }

    public boolean isShowCloseBtn() {
        return showCloseBtn;
    }

    public boolean isShowFullCloseBtn() {
        return showFullCloseBtn;
    }

    public void setShowFullCloseBtn(boolean showFullCloseBtn) {
        this.showFullCloseBtn = showFullCloseBtn;
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        this.showCloseBtn = showCloseBtn;
    }

    public boolean isHqClosw() {
        return hqClosw;
    }

    public void setHqClosw(boolean hqClosw) {
        this.hqClosw = hqClosw;
    }

    public boolean isVasSonicControl() {
        return vasSonicControl;
    }

    public void setIsVasSonicControl(boolean isVasSonicControl) {this.vasSonicControl = isVasSonicControl;}
}
