/*
 * Describes a topic through private fields behind getters and setters, plus two public int fields:
 * its id, name, texts, picture, video, feeds, admin and camera hint. The type string marks a
 * common or special topic and drives isTopic. isValid checks that both id and name pass the
 * emptiness check. Equality and hashing use topicId alone, the same id-only rule MyTopicEntity
 * applies.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.topic;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

import java.io.Serializable;
import java.util.List;

public class TopicEntity implements Serializable {
    /**
     * Values stored in type. By isTopic, any other value, including null, counts the same as a
     * common topic.
     */
    public static final String TOPIC_TYPE_COMMON = "0";
    public static final String TOPIC_TYPE_SPECIAL = "1";

    /**
     * Values for camera_direction, compared as strings.
     */
    public static final String CAMERA_BACK = "2";
    public static final String CAMERA_FRONT = "1";
    public static final String CAMERA_NO = "0";

    private String topicId;
    // 0:一般话题1:特殊话题
    private String type = TOPIC_TYPE_COMMON;
    private String topicName;
    private String topicInfo;
    private String topicPic;
    private String subhead;
    private int uv;
    private boolean checked;
    private String topicVideo;// topic video
    private boolean topicPlayVideo;
    private List<FeedUserInfoModel> feeds;// work lsit of videos
    private String camera_direction;   // 1 前置,2后置,0指导给的建议没有给真正要求
    private String adminName;
    private int adminUid;
    private boolean isTopic;
    /**
     * These are public and also read through getters. item_type has no setter, so it is assigned
     * directly.
     */
    public int specialTopic = 0;
    public int item_type = 0;

    public int getSpecialTopic() {
        return specialTopic;
    }

    public void setSpecialTopic(int specialTopic) {
        this.specialTopic = specialTopic;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(String topicInfo) {
        this.topicInfo = topicInfo;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    /**
     * Returns false only when type is TOPIC_TYPE_SPECIAL. Null, "0" or any other string gives
     * true, because the constant is the receiver of equals.
     */
    public boolean isTopic() {
        return !TOPIC_TYPE_SPECIAL.equals(type);
    }

    public String getCamera_direction() {
        return camera_direction;
    }

    public void setCamera_direction(String camera_direction) {
        this.camera_direction = camera_direction;
    }

    public String getTopicVideo() {
        return topicVideo;
    }

    public void setTopicVideo(String topicVideo) {
        this.topicVideo = topicVideo;
    }

    public List<FeedUserInfoModel> getFeeds() {
        return feeds;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getFeeds.
     */
    public void setFeeds(List<FeedUserInfoModel> feeds) {
        this.feeds = feeds;
    }

    // true when both topic id and topic name are set
    public boolean isValid() {
        // Both fields must pass the emptiness check, so an id with no name is not valid.
        return !StringUtils.isEmpty((CharSequence) topicId) && !StringUtils.isEmpty((CharSequence) topicName);
    }

    public int getItem_type() {
        return item_type;
    }

    public int getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            TopicEntity that = (TopicEntity) o;
            // Only topicId decides equality, so two topics with the same id but different names or
            // types are equal. Null ids match each other.
            if (this.topicId != null) {
                equal = this.topicId.equals(that.topicId);
            } else if (that.topicId != null) {
                equal = false;
            } else {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since it hashes topicId alone and a null id gives 0.
        return this.topicId != null ? this.topicId.hashCode() : 0;
    }
}
