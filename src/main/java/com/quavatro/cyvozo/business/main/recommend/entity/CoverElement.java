/*
 * One element on a cover or channel resource; gradient colours and icons come as string lists.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 封面或频道资源上的一个元素
 */
public class CoverElement implements Serializable {
    public String text;
    public String bg_image;
    public String bg_color;
    public ArrayList<String> gradient_color;
    public ArrayList<String> icon;
}
