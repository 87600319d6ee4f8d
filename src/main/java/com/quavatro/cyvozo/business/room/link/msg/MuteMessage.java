/*
 * Serializable holder for tp, mute and op_uid, with only fields.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import java.io.Serializable;

public class MuteMessage implements Serializable {
    public String tp;
    public int mute;
    public int op_uid;
}
