/*
 * Plain entry_id and buz_id pair, with no @SerializedName keys.
 */
package com.cyvozo.gift.bizcontrol.entity;

public class ReqBusinessControlEntity {
    public int entry_id;
    public int buz_id;
}
