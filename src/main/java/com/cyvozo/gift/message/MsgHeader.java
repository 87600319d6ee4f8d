/*
 * Carries a message type code and a uid as public int fields.
 */
package com.cyvozo.gift.message;

public class MsgHeader {

    public int msgType;
    public int uid;

    public MsgHeader(int msgType, int uid) {
        this.msgType = msgType;
        this.uid = uid;
    }

}
