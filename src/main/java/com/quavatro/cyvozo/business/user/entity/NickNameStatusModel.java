package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Whether and how often the nick name may still be changed.
 */
public class NickNameStatusModel extends BaseModel {
    public Data data;

    public static class Data extends BaseModel {
        /** 2 with status_desc "0": the name is under review */
        public int status_code;
        public String status_desc;
        /** changes left */
        public int residue;
        public String desc;
    }
}
