package com.quavatro.cyvozo.business.room.entity;


/**
 * What a click on a room action does: its type (t) and content (c).
 */
public class CommonActionClick {

    private String t;
    private String c;

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
