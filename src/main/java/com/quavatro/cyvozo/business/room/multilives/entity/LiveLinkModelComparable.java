/*
 * Sorts linked users by slot number, lowest first, so a list of linked guests comes out in seat
 * order.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;

import java.util.Comparator;

/**
 * 连麦用户列表排序
 *
 */
public class LiveLinkModelComparable implements Comparator<LiveLinkModel> {

    public static boolean sortASC = true;

    /**
     * Orders linked users by slot, smallest first. A null user compares as slot 0.
     */
    @Override
    public int compare(LiveLinkModel lhs, LiveLinkModel rhs) {
        if (lhs == null || rhs == null) {
            return Integer.compare(lhs == null ? 0 : lhs.slot, rhs == null ? 0 : rhs.slot);
        }
        // Compares explicitly instead of subtracting, so extreme slot values cannot overflow;
        // slots 2 and 5 give -1, and 5 and 5 give 0.
        if (lhs.slot > rhs.slot) {
            return 1;
        } else if (lhs.slot == rhs.slot) {
            return 0;
        } else {
            return -1;
        }

    }

}
