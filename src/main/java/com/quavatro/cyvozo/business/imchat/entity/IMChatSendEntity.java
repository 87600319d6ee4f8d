/*
 * Carries msgid, seq_id, version_id and update_time as longs, with no behaviour.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class IMChatSendEntity implements ProguardKeep {
    public long msgid;
    public long seq_id;
    public long version_id;
    public long update_time;
}
