/*
 * Privilege reply nested four levels deep: each data entry holds privilege_info, whose
 * level_privilege_show holds next_level_privilege, the next level's privilege value.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class UserPriDataResultModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public ArrayList<UserPriResultModel> data;

    public class UserPriResultModel extends BaseModel {
        private static final long serialVersionUID = 1L;


        public PriInfo privilege_info;

        /**
         * The nested classes mirror the JSON nesting level by level, so each field name must match
         * its JSON key.
         */
        public class PriInfo extends BaseModel {
            public LevelInfo level_privilege_show;

            public class LevelInfo extends BaseModel {
                public int next_level_privilege;//下一等级特权


            }

        }
    }
}
