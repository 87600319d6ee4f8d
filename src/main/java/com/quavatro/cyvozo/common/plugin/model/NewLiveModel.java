/*
 * Data model for one live room entry, with public fields filled from outside. Equality and hashing
 * use the room id, or the creator's id when isByFilterCreatorId is set on this object and it has a
 * creator.
 */
package com.quavatro.cyvozo.common.plugin.model;

import java.util.ArrayList;

public class NewLiveModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public static final String GAME_KEY = "game";

    public int ptype;
    public String name;
    public String rec;
    public UserModel creator;
    public String image;
    public String share_addr;
    public String city;
    public int online_users;
    public String stream_addr;
    public String publish_addr;
    public ArrayList<Resource> like;
    public int optimal = 0;
    public String tab_key;
    public int group;
    public String buz_url;
    public int rotate;
    public int landscape;
    /**
     * Defaulting to an empty string lets equals and hashCode call methods on id unless a caller
     * sets it to null.
     */
    public String id = "";
    public int status;
    public int position;
    public String from;
    public String logFrom; //表示房间从哪里进的点击(也就是做此次排序的)
    public String live_type;
    public String token; //分享房间token
    public int link;
    public String distance;
    public int nopic_line_color;  //无图也非计费房间的背景颜色
    public int top;
    public int pub_stat = 1; //0.生成房间，1.开始直播，2.停止直播，3.直播出错
    public String recommend_reason; //推荐理由
    public AdrModel link_info;
    public String create_time;
    /**
     * When true and a creator is present, rooms count as equal by creator rather than by room id.
     */
    public boolean isByFilterCreatorId = false;

    public CreatorLiveLabelModel extra;

    public boolean playPreLive;//标识是否自动播放上一条
    public int pic;
    public int tag_id;
    public int multi;
    public int pub;//0文字直播 ，1视频直播， 2音频直播
    public int room_id;
    public int slot;
    public int record_seconds;

    public String record_url;

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o instanceof NewLiveModel) {

            // Only this object's flag is read. For example, rooms "a" and "b" both created by
            // creator 7, each with the flag set, compare equal, so a hash-based set keeps only one
            // of them.
            if (isByFilterCreatorId && this.creator != null) {
                UserModel otherCreator = ((NewLiveModel) o).creator;
                // The creator id is compared as a number, and a missing creator on the other side
                // makes the rooms unequal.
                return otherCreator != null && this.creator.id == otherCreator.id;
            }

            // The id of this room must be non-null here, or a NullPointerException is thrown.
            return this.id.equals(((NewLiveModel) o).id);
        }
        return false;
    }

    @Override
    public int hashCode() {

        // Kept consistent with equals. The creator id is used when the flag is set and there is a
        // creator, otherwise the room id hash.
        if (isByFilterCreatorId && creator != null) {
            // The creator id is used directly as the hash, so creator 7 hashes to 7.
            return creator.id;
        }

        return id.hashCode();
    }
}
