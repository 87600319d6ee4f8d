/*
 * Plain holder for distance info: status, distance and last active time as text, plus an is_active
 * flag.
 */
package com.quavatro.cyvozo.business.user.account.model;

public class DistanceInfo {
    public int status;
    public String distance;
    public String active_time;
    /**
     * 直播间距离信息中的直播可用标记，1 为可用
     */
    public int is_active;

    @Override
    public String toString() {
        // is_active is left out of this string.
        return "DistanceInfo{" +
                "status=" + status +
                ", distance='" + distance + '\'' +
                ", active_time='" + active_time + '\'' +
                '}';
    }
}
