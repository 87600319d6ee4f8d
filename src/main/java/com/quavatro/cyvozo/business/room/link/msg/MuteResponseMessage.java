/*
 * Serializable holder for mute and userid; unlike MuteMessage it has no tp.
 */
package com.quavatro.cyvozo.business.room.link.msg;

import java.io.Serializable;

public class MuteResponseMessage implements Serializable {
    public int mute;
    public int userid;
}
