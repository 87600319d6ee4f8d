package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;

import java.util.Comparator;

/**
 * 连麦用户列表排序
 *
 */
public class LiveLinkModelComparable implements Comparator<LiveLinkModel> {

    /**
     * Not read by compare, which always sorts ascending.
     */
    public static boolean sortASC = true;

    /**
     * Orders linked users by slot, smallest first. A null user or slot 0 compares equal to
     * anything, so such entries are left out of the ordering.
     */
    @Override
    public int compare(LiveLinkModel lhs, LiveLinkModel rhs) {
        if (lhs == null || rhs == null) {
            return 0;
        }
        if (lhs.slot == 0 || rhs.slot == 0) { // slot为0时不参与排序
            return 0;
        }
        if (lhs.slot > rhs.slot) {
            return 1;
        } else if (lhs.slot == rhs.slot) {
            return 0;
        } else {
            return -1;
        }

    }

}
