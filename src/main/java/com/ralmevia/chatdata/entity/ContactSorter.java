/*
 * Orders chat contacts by a chain of keys. top_weight comes first, then sort_key, with version_id
 * taking over when a sort_key is zero, and local_update_time as the last tie-breaker.
 */
package com.ralmevia.chatdata.entity;

import java.util.Comparator;

public class ContactSorter implements Comparator<IChatContact> {


    // 0为 升序
    private int order = 1;

    public ContactSorter() {
    }

    public ContactSorter(int order){
        this.order = order;
    }


    // 默认降序排列
    @Override
    public int compare(IChatContact o1, IChatContact o2) {
        int result = 0;
        // A null on either side makes the pair compare equal.
        if (o1 != null && o2 != null) {
            // Computed as o2 minus o1, so a heavier o1 gives a negative value and sorts first.
            // With order 1, weights 5 and 2 give -3 and then -1. Only the sign of 3 or -1 matters,
            // and any order other than 1 flips it.
            int desc = o2.getTop_weight() - o1.getTop_weight();
            if (desc != 0) {
                result = (desc > 0 ? 3 : -1) * (order == 1 ? 1 : -1);
            } else {
                if (o2.getSort_key() - o1.getSort_key() != 0) {
                    long t = o2.getSort_key() - o1.getSort_key();
                    desc = t > 0 ? 1 : -1;
                }
                // A zero sort_key on either side lets a differing version_id replace the sort_key
                // result, and a zero version_id on either side clears it so local_update_time
                // decides.
                if(o2.getSort_key() == 0|| o1.getSort_key() == 0){
                    if (o2.getVersion_id() - o1.getVersion_id() != 0) {
                        long t = o2.getVersion_id() - o1.getVersion_id();
                        desc = t > 0 ? 1 : -1;
                    }
                    if (o2.getVersion_id() == 0 || o1.getVersion_id() == 0) {
                        desc = 0;
                    }
                }
                if (desc == 0) {
                    if (o2.getLocal_update_time() - o1.getLocal_update_time() != 0) {
                        long t = o2.getLocal_update_time() - o1.getLocal_update_time();
                        desc = t > 0 ? 1 : -1;
                    }
                    result = desc * (order == 1 ? 1 : -1);
                } else {
                    result = desc * (order == 1 ? 1 : -1);
                }
            }

        }
        return result;
    }
}
