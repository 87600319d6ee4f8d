/*
 * Reply model holding a list of image entries, each with a URL and an image id.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 音聊图片回复
 */

public class CastPicListModel extends BaseModel {
    public ArrayList<CastImageModel> image_list;
}
