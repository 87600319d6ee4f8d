/*
 * Holds a list of NearOfficialData groups plus an integer expire_time. Each group has a list of
 * LiveModel lives, a name, a token and an int pos.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class NearOfficialResponseModel extends BaseModel {

    public ArrayList<NearOfficialData> data;

    public int expire_time;

    public static class NearOfficialData implements ProguardKeep {
        public ArrayList<LiveModel> lives;
        public String name;
        public String token;
        public int pos;
    }

}
