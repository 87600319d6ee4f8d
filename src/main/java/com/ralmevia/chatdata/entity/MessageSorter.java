/*
 * Orders chat messages by msgid, breaking ties with seq_id, ascending when order is 0 and
 * descending otherwise.
 */
package com.ralmevia.chatdata.entity;

import java.util.Comparator;

public class MessageSorter implements Comparator<IChatMessage> {

    private static final String TAG = "MessageSorter";
    // 0为 升序
    private int order = 0;

    public MessageSorter() {
    }

    public MessageSorter(int order) {
        this.order = order;
    }


    @Override
    public int compare(IChatMessage o1, IChatMessage o2) {
        if (o1 == null || o2 == null) return 0;

        // With order 0, msgids 5 and 5 and seq_ids 2 and 9 give -1 from the seq_id step, so o1
        // sorts first.
        int desc = 0;
        if (o1.getMsgid() - o2.getMsgid() != 0) {
            long t = o1.getMsgid() - o2.getMsgid();
            desc = t > 0 ? 1 : -1;
        }
        if (desc == 0) {   // msgid 相同时，比较 seq_id
            if (o1.getSeq_id() - o2.getSeq_id() != 0) {
                long t = o1.getSeq_id() - o2.getSeq_id();
                desc = t > 0 ? 1 : -1;
            }
        }

        return desc * (order == 0 ? 1 : -1);

    }
}
