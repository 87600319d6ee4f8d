/*
 * Notice carrying an integer change type, stored exactly as passed in.
 */
package com.quavatro.cyvozo.business.imchat.event;

public class IntChangeNotice {
    public int changeType;

    public IntChangeNotice(int changeType) {
        this.changeType = changeType;
    }
}
