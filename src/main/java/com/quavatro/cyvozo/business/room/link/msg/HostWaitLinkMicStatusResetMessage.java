/*
 * Fields-only holder for tp, slt and version; it carries no error code.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class HostWaitLinkMicStatusResetMessage {
    public String tp;
    public int slt;
    public long version;
}
