/*
 * Event describing the current linked guests: a version, a type string, the guest list and an int
 * array. Each guest holds its user, link id, pull stream address, start time, slot and mute value,
 * and toString joins these into one line of text.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class MultiLinkedGuestsUpdateEvent implements ProguardKeep {
    /**
     * 版本号.
     */
    public long version;
    /**
     * 返回类型
     */
    public String tp;
    /**
     * 当前连麦用户信息.
     */
    public List<MultiLinkedGuest> link_users;

	public int[] blk;

    public static class MultiLinkedGuest {
        public UserModel u;
        public String link_id;//	连麦id
        public String pull_addr;//	拉流地址

        public long start_time;//	开始时间
        public int slt;//	麦位
        public int mute;//	是否静音
        /**
         * Returns 0 when the user is missing, so callers always get a number, even for a guest
         * without user data.
         */
        public int getLinkUserId() {
            return u != null ? u.id : 0;
        }

        @Override
        public String toString() {
            // Produces text like "#start  slt = 2 ;start_time = ... end#"; the uid part comes from
            // getLinkUserId, so a guest with a null user prints 0.
            StringBuilder sb = new StringBuilder();
            sb.append("#start  slt = ")
                    .append(slt)
                    .append(" ;start_time = ")
                    .append(start_time)
                    .append("; uid = ")
                    .append(getLinkUserId())
                    .append("; mute= ")
                    .append(mute)
                    .append(" pull_addr = ")
                    .append(pull_addr)
                    .append("  end#");
            return sb.toString();
        }
    }
}
