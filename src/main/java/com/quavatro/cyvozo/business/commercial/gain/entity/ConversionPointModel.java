/*
 * One conversion option, pairing a point count with gold and money amounts, a product id and a
 * description.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import java.io.Serializable;

public class ConversionPointModel implements Serializable {
    private static final long serialVersionUID = 1;
    public String desc;
    public double gold;
    public double money;
    public int point;
    public int product_id;
}
