/*
 * Orders message blocks by min_msg_id, ascending when order is 0 and descending for any other
 * value.
 */
package com.ralmevia.chatdata.entity;

import java.util.Comparator;

public class MessageBlockSorter implements Comparator<MessageBlock> {

    private static final String TAG = "MessageSorter";
    // 0为 升序
    private int order = 0;

    public MessageBlockSorter() {
    }

    public MessageBlockSorter(int order) {
        this.order = order;
    }


    @Override
    public int compare(MessageBlock o1, MessageBlock o2) {
        if (o1 == null || o2 == null) return 0;

        int desc = 0;
        // The long difference is reduced to its sign: 10 and 7 give 1, so o1 sorts after o2 when
        // ascending.
        if (o1.min_msg_id - o2.min_msg_id != 0) {
            long t = o1.min_msg_id - o2.min_msg_id;
            desc = t > 0 ? 1 : -1;
        }

        return desc * (order == 0 ? 1 : -1);

    }
}
