/*
 * A single conversion history entry with a description, money, points, an order string and a long
 * time value.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import java.io.Serializable;

public class ConversionHistoryModel implements Serializable {
    private static final long serialVersionUID = 1;
    public String desc;
    public int money;
    public String order;
    public int point;
    public long time;
}
