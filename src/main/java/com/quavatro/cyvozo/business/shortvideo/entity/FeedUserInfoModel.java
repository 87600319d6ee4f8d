/*
 * Models one feed entry with its author, counters and content fields, and serves as an IFeed whose
 * type comes from feed_type. Identity is the pair of uid and feedId: equals and hashCode use only
 * those two, so copies with different counters or like state still match. The inner FeedInfo
 * snapshots feed_id and uid from its enclosing instance at construction, and Category holds the
 * numeric values that category is compared against, with isDemo checking for DEMO.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

public class FeedUserInfoModel extends BaseModel implements IFeed {

    private static final long serialVersionUID = 1L;
    public UserModel owner_info;
    public int uid = 0;
    public String nickname = "";
    public long feedId = 0;
    public String portrait = "";
    public boolean is_del = false;
    public String content = "";
    public long ctime = 0;
    /**播放次数*/
    public long viewCount = 0;
    /**点赞次数*/
    public long likeCount = 0;
    public String distance;//m
    /**点赞状态*/
    public int is_liked = 0;
    /**0：陌上人如玉， 1：关注 2：互粉*/
    public String relation = "";
    public int rotate;
    public String liveId = "";

    /*content里的字段*/
    public String title = "";
    public String location = "";
    public String tokenId = "";
    public String is_recommend = "0";
    public String desc = "";
    public int verified;
    public int type = 0;
    public int category;

    public String origin_nickname;
    public String origin_uid;
    public int commentsCount = 0;
    public int income = 0;

    public int feed_type;
    public String topicId;
    public String topicName;

    public String color;

    //来源 0 普通 1 官方
    public int source;

    @Override
    public String toString() {
        return "FeedUserInfoModel{" +
                "owner_info=" + owner_info +
                ", uid=" + uid +
                ", nickname='" + nickname + '\'' +
                ", feedId=" + feedId +
                ", portrait='" + portrait + '\'' +
                ", is_del=" + is_del +
                ", content='" + content + '\'' +
                ", ctime=" + ctime +
                ", viewCount=" + viewCount +
                ", likeCount=" + likeCount +
                ", distance='" + distance + '\'' +
                ", is_liked=" + is_liked +
                ", relation='" + relation + '\'' +
                ", rotate=" + rotate +
                ", liveId='" + liveId + '\'' +
                ", title='" + title + '\'' +
                ", location='" + location + '\'' +
                ", tokenId='" + tokenId + '\'' +
                ", is_recommend='" + is_recommend + '\'' +
                ", desc='" + desc + '\'' +
                ", verified=" + verified +
                ", type=" + type +
                ", commentsCount=" + commentsCount +
                ", income=" + income +
                ", feed_type=" + feed_type +
                ", topicId='" + topicId + '\'' +
                ", topicName='" + topicName + '\'' +
                ", category=" + category +
                ", color='" + color + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof, unlike the getClass checks in the other entities, lets a subclass compare
        // equal to a FeedUserInfoModel with the same uid and feedId.
        if (!(o instanceof FeedUserInfoModel)) return false;

        FeedUserInfoModel that = (FeedUserInfoModel) o;

        if (uid != that.uid) return false;
        return feedId == that.feedId;

    }

    @Override
    public int hashCode() {
        int result = uid;
        // Folds the 64-bit feedId into an int by XORing its high and low halves; e.g. uid 7 and
        // feedId 5 give 31*7+5 = 222.
        result = 31 * result + (int) (feedId ^ (feedId >>> 32));
        return result;
    }

    /**
     * Non-static inner class, so each FeedInfo holds a reference to the FeedUserInfoModel that
     * created it and can only be built through one.
     */
    public class FeedInfo implements Serializable {
        public long feed_id;
        public int uid;
        public String gif_url;
        public int channel;//推流id 1:流媒体 2:七牛 3:默认
        public int bundle;//是否带音频
        public int bundle_effect_id;

        public FeedInfo(String gif_url) {
            // Copies feedId and uid at construction time; later changes to the outer model are not
            // reflected in this FeedInfo.
            this.feed_id = feedId;
            this.uid = FeedUserInfoModel.this.uid;
            this.gif_url = gif_url;
        }
    }

    @Override
    public int getFeedType() {
        return feed_type;
    }

    public static class Category{

        public static final int COMMON = 0;
        public static final int RECOMMEND = 5;
        public static final int TOP = 9;
        public static final int DEMO = 10;
    }

    public boolean isDemo(){

        return Category.DEMO == category;
    }

    public boolean isOfficial(){
        // Official only when source is 1; 0 and any other value count as not official.
        return source == 1;
    }
}
