/*
 * Holds a ranking list of PKModel entries, each giving one user's nick, portrait, id, stranger,
 * gender, point and level fields. Both classes implement ProguardKeep.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

//pk排行榜list
public class PKRankingListModel extends BaseModel implements ProguardKeep {


    public ArrayList<PKModel> rank_list;

    /**
     * Stores the given list reference itself rather than a copy, so later changes to the caller's
     * list show up here.
     */
    public PKRankingListModel(ArrayList<PKModel> rank_list){
        this.rank_list=rank_list;
    }


    //每条pk数据的user部分 和 积分
    public static class PKModel implements ProguardKeep {
        public String nick;
        public String portrait;
        public int id;
        public int stranger;
        public int gender;
        public int point;
        public int level;
    }
}
