/*
 * Orders chat messages by version_id with seq_id as tie-breaker; order 0 sorts ascending and any
 * other value descending.
 */
package com.ralmevia.chatdata.entity;

import java.util.Comparator;

public class VersionIdSorter implements Comparator<IChatMessage> {
    private static final String TAG = "MessageSorter";
    // 0为 升序，其余降序
    private int order = 0;

    public VersionIdSorter() {
    }

    public VersionIdSorter(int order) {
        this.order = order;
    }


    @Override
    public int compare(IChatMessage o1, IChatMessage o2) {
        // A null on either side compares equal rather than throwing.
        if (o1 == null || o2 == null) return 0;
        int desc = 0;
        // With order 1, version_ids 8 and 3 give a difference of 5 and sign 1, which becomes -1
        // after flipping, so version_id 8 sorts first.
        if (o1.getVersion_id() - o2.getVersion_id() != 0) {
            long t = o1.getVersion_id() - o2.getVersion_id();
            desc = t > 0 ? 1 : -1;
        }
        if (desc == 0) {   // version_id 相同时，比较 seq_id
            if (o1.getSeq_id() - o2.getSeq_id() != 0) {
                long t = o1.getSeq_id() - o2.getSeq_id();
                desc = t > 0 ? 1 : -1;
            }
        }

        return desc * (order == 0 ? 1 : -1);

    }
}
