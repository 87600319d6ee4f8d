package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

/**
 * 收到的互动——私信
 */
public class UserRelationshipEntity extends BaseModel implements ProguardKeep {


    public int total /**总数 */;
    public int start/** 跳过数量*/;
    public ArrayList<User> users;


    public static class User implements ProguardKeep {

        public String relation/**私信感情关系*/;
        public int stat /**对方直播状态*/;
        public float distance/** 与对方的距离*/;
        public long active_time /**最后一次动态的时间*/;
        public UserRelationshipEntity.Property user;
        /**
         * The room the user is live in now (the followed users' live list opens it).
         */
        public LiveModel liveInfo;
    }


    public static class Property extends UserModel implements ProguardKeep {
    }
}
