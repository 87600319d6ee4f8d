/*
 * BaseModel response whose data lists replacement entries, each pairing a type string with a
 * LiveModel.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class LiveDislikeReplaceModel extends BaseModel {

    public ArrayList<ReplaceLiveInfo> data;

    public static class ReplaceLiveInfo {
        public String type;
        public LiveModel live;


    }

}
