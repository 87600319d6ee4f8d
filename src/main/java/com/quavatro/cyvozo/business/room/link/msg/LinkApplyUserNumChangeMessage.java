/*
 * Fields-only holder for tp and n, with no error code.
 */
package com.quavatro.cyvozo.business.room.link.msg;

public class LinkApplyUserNumChangeMessage {
    public String tp;
    public int n;
}
