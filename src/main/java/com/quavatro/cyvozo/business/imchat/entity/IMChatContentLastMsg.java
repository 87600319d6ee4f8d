/*
 * Plain data holder for one chat message record, with public fields for type, status, ids,
 * timestamps and an IMChatContent body, and no behaviour.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatContentLastMsg implements ProguardKeep {
    public int type;

    public int status;
    public int is_sender;
    public long seq_id;
    public long version_id;
    public long update_time;
    public long msgid;
    public int create_time;

    public IMChatContent content;

    public long send_id;
    public long receive_id;
    public int delete_flag;
}
