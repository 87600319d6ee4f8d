/*
 * Image entry pairing a URL with an image id, on top of BaseModel.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 聊天图片URL
 */

public class CastImageModel extends BaseModel {
    public String url;
    public String imageid;
}
