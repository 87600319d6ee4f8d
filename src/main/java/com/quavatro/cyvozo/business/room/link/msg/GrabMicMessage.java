/*
 * SioMessage result adding slt and version; it succeeds when the errorCode passed in is 0.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class GrabMicMessage extends SioMessage {
    public int slt;
    public long version;

    public GrabMicMessage(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
