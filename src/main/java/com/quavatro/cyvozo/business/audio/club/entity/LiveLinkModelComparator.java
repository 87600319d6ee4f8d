/*
 * Orders LiveLinkModel objects by ascending slot; compare casts both arguments, so any other
 * element type throws ClassCastException.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import java.util.Comparator;

public class LiveLinkModelComparator implements Comparator {

    public static boolean sortEnabled = true;

    @Override
    public int compare(Object lhs, Object rhs) {
        LiveLinkModel from = (LiveLinkModel) lhs;
        LiveLinkModel to = (LiveLinkModel) rhs;
        return compareSlot(from, to);
    }

    /**
     * Null models compare as slot 0. Models sort by slot in ascending
     * order.
     */
    public int compareSlot(LiveLinkModel from, LiveLinkModel to) {
        // A null side counts as slot 0. For example, null against slot 4 gives Long.compare(0, 4),
        // which is negative, so nulls sort first.
        if (from == null || to == null || from.slot == 0 || to.slot == 0) {
            long a = from == null ? 0 : from.slot;
            long b = to == null ? 0 : to.slot;
            return Long.compare(a, b);
        }

        if (from.slot > to.slot) {
            return 1;
        } else if (from.slot == to.slot) {
            return 0;
        }
        return -1;
    }
}
