/*
 * SioMessage result carrying pladr, liveid, lk_id, userid, version and ans; the constructor hands
 * the error code and text to SioMessage, where 0 means success.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class ConfirmMicMessage extends SioMessage {
    public Pladr pladr;
    public String liveid;
    public String lk_id;
    public int userid;
    public long version;
    public String ans;

    public ConfirmMicMessage(int errorCode, String msg) {
        super(errorCode, msg);
    }

    @Override
    public String toString() {
        // Covers pladr, liveid, lk_id and userid only; version and ans are left out of the string.
        return "ConfirmMicMessage{" +
                "pladr=" + pladr +
                ", liveid='" + liveid + '\'' +
                ", lk_id='" + lk_id + '\'' +
                ", userid=" + userid +
                '}';
    }
}
