/*
 * Response model whose data carries a title and a content string; RandomEnterRoomPresenter hands
 * the whole model to the view's setRoomTitle.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RandomEnterRoomModel extends BaseModel implements ProguardKeep {

    public Data data;

    public static class Data implements ProguardKeep {

        public String title;
        public String content;
    }
}
