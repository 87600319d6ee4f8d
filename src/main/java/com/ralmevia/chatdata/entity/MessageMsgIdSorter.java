/*
 * Orders chat messages by msgid alone; equal msgids, or a null on either side, compare as 0.
 */
package com.ralmevia.chatdata.entity;

import java.util.Comparator;

public class MessageMsgIdSorter implements Comparator<IChatMessage> {
    private static final String TAG = "MessageSorter";
    // 0为 升序，其余降序
    private int order = 0;

    public MessageMsgIdSorter() {
    }

    public MessageMsgIdSorter(int order) {
        this.order = order;
    }


    @Override
    public int compare(IChatMessage o1, IChatMessage o2) {
        if (o1 == null || o2 == null) return 0;
        int desc = 0;
        // Only the sign of the difference is kept, and it is flipped when order is nonzero.
        if (o1.getMsgid() - o2.getMsgid() != 0) {
            long t = o1.getMsgid() - o2.getMsgid();
            desc = t > 0 ? 1 : -1;
        }

        return desc * (order == 0 ? 1 : -1);

    }
}
