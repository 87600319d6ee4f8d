/*
 * Extends AudioStartMicMessage with one extra field, the int array blk.
 */
package com.quavatro.cyvozo.business.audio.link.msg;

public class AudioStartMicChangeMessage extends AudioStartMicMessage {

    public int[] blk;//下麦的用户
}
