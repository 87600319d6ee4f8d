/*
 * Plain holder for a live id, task id, agree flag and extra string.
 */
package com.cyvozo.gift.floating.packet.model;

public class RedPacketRequest {
    public String liveId;
    public String tid;
    public int agree;
    public String extra;
}
