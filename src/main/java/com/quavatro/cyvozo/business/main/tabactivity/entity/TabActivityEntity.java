/*
 * Serializable payload that describes one tab's activity page link, its colors, its background
 * image and its more icon.
 */
package com.quavatro.cyvozo.business.main.tabactivity.entity;

import java.io.Serializable;

public class TabActivityEntity implements Serializable {
    public String contentLink; //内容链接
    public String defaultColor; //默认颜色
    public String selectedColor; //选中颜色
    public String tabBg; //页签背景图
    public String moreIcon; //更多图标
}
