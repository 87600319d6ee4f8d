/*
 * SioMessage result carrying a count n; errorCode 0 marks success.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class LinkApplyMessage extends SioMessage {
    public int n;

    public LinkApplyMessage(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
