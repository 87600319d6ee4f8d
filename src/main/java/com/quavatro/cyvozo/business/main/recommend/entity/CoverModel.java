package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 卡片封面：样式、封面图、角标和元素
 */
public class CoverModel implements Serializable {
    /**
     * 卡片样式
     */
    public int style;

    /**
     * 封面图，为空时用直播间自己的图
     */
    public String image;

    /**
     * 角标
     */
    public CoverTag tags;

    /**
     * 封面上的元素
     */
    public ArrayList<CoverElement> elements;
}
