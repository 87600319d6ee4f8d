/*
 * Adds cover image URLs, label, token, tag id, active time, distance and uid to NearFlowModel, and
 * keeps its toObject.
 */
package com.quavatro.cyvozo.business.main.entity;

import java.util.List;

/**
 * 附近直播数据model
 */

public class NewNearFlowModel extends NearFlowModel{
    public List<String> feed_cover_urls;
    public String label;
    public String token;
    public String tag_id;
    public String active_time;
    public String distance;
    public String uid;
}
