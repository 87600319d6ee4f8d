/*
 * Serializable message holding a type string and a list of image entries, each a URL and id.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天图片信息
 */

public class CastImageMessage implements Serializable {
    public String tp;
    public ArrayList<CastImageModel> image;
}
