/*
 * Holds three public int fields, normal, greet and sys, with no behaviour.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ReciveRange implements ProguardKeep {
    public int normal;
    public int greet;
    public int sys;
}
