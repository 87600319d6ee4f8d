package com.quavatro.cyvozo.business.room.entity.live;


/**
 * The live a user is publishing now.
 */
public class LiveNowPublishModel {

    public String id;
    public int creator;
    public int pub_stat;
    public int room_id;
}
