/*
 * One live record a search found: id, name, city, image, creator, users online, create_time,
 * source, and its stream, share, record and buz addresses.
 */
package com.quavatro.cyvozo.business.user.search.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * A live record found by search.
 */
public class SearchRecordModel extends BaseModel {
    public String id;
    public String name;
    public String city;
    public String image;
    public UserModel creator;
    public int online_users;
    public int create_time;
    public int source;
    public String stream_addr;
    public String share_addr;
    public String record_url;
    public String buz_url;
}
