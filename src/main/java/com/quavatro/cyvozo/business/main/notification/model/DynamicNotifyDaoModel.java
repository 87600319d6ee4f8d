/*
 * Holds one stored feed notification row: the feed it concerns, one notification type for that
 * feed with its counts and latest text, and the user behind the latest event.
 * SwitchModelTypeByFeedNotifyListModel flattens a FeedDataModel into one row per
 * FeedNotifyContentModel. Those rows are what FeedNotifyDao saves and reads back field by field
 * under the same column names. getCommentId pulls a comment id out of the row's link after
 * normalizing it through LinkRouter.
 */
package com.quavatro.cyvozo.business.main.notification.model;

import android.net.Uri;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态通知模型
 */
public class DynamicNotifyDaoModel implements ProguardKeep {

    /**
     * id : (feed_id + type)的唯一信息
     * feed_text : feed的文本信息
     * feed_cover : feed的封面
     * notify_type : notify的类型
     * read_count : 已经阅读过的数量
     * update_time : 最后更新时间
     * last_text : 最后的显示文本信息
     * last_user_gender : 最后用户gender
     * last_user_id : 最后用户id
     * last_user_level : 最后用户level
     * last_user_location : 最后用户位置
     * last_user_nick : 最后用户nick
     * last_user_portrait : 最后用户头像
     * link : 点击后url跳转
     */
    String id;
    long feed_id;
    String feed_text;
    int feed_type;
    String feed_cover;
    String notify_type;
    /**
     * Count of notifications of this type for the feed; FeedNotifyDao sums total_count minus
     * read_count over rows to get the unread count.
     */
    int total_count;
    int read_count;
    /**
     * Sort key for FeedNotifyDao's queries: the row with the largest value is treated as the
     * latest.
     */
    long update_time;
    String last_text;
    int last_user_gender;
    long last_user_id;
    int last_user_level;
    String last_user_location;
    String last_user_nick;
    String last_user_portrait;
    String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(long feed_id) {
        this.feed_id = feed_id;
    }

    public String getFeed_text() {
        return feed_text;
    }

    public void setFeed_text(String feed_text) {
        this.feed_text = feed_text;
    }

    public int getFeed_type() {
        return feed_type;
    }

    public void setFeed_type(int feed_type) {
        this.feed_type = feed_type;
    }

    public String getFeed_cover() {
        return feed_cover;
    }

    public void setFeed_cover(String feed_cover) {
        this.feed_cover = feed_cover;
    }

    public String getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getLast_text() {
        return last_text;
    }

    public void setLast_text(String last_text) {
        this.last_text = last_text;
    }

    public int getLast_user_gender() {
        return last_user_gender;
    }

    public void setLast_user_gender(int last_user_gender) {
        this.last_user_gender = last_user_gender;
    }


    public long getLast_user_id() {
        return last_user_id;
    }

    public void setLast_user_id(long last_user_id) {
        this.last_user_id = last_user_id;
    }

    public int getLast_user_level() {
        return last_user_level;
    }

    public void setLast_user_level(int last_user_level) {
        this.last_user_level = last_user_level;
    }

    public String getLast_user_location() {
        return last_user_location;
    }

    public void setLast_user_location(String last_user_location) {
        this.last_user_location = last_user_location;
    }

    public String getLast_user_nick() {
        return last_user_nick;
    }

    public void setLast_user_nick(String last_user_nick) {
        this.last_user_nick = last_user_nick;
    }

    public String getLast_user_portrait() {
        return last_user_portrait;
    }

    public void setLast_user_portrait(String last_user_portrait) {
        this.last_user_portrait = last_user_portrait;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }


    /**
     * Returns null for a null input and an empty list when the input has no content models. Each
     * content model becomes one row that repeats the feed's id, text, type and cover.
     */
    public static List<DynamicNotifyDaoModel> SwitchModelTypeByFeedNotifyListModel(FeedDataModel feedNotifyListModel) {
        List<DynamicNotifyDaoModel> notifyDaoModelList = null;
        if (feedNotifyListModel != null) {
            notifyDaoModelList = new ArrayList<>();
            if (feedNotifyListModel.getNotifyContentModels() != null) {
                for (FeedNotifyContentModel contentModel : feedNotifyListModel.getNotifyContentModels()) {
                    DynamicNotifyDaoModel notifyDaoModel = new DynamicNotifyDaoModel();
                    // The id is the feed id's decimal text followed by the type string with no
                    // separator: feed 42 with type "x" gives "42x". Because getType turns a null
                    // or empty type into "", a typeless entry gets just "42". Since save replaces
                    // rows by id, a later list with the same feed and type overwrites the earlier
                    // row.
                    notifyDaoModel.id = String.valueOf(feedNotifyListModel.getFeed_id()) + contentModel.getType();
                    notifyDaoModel.feed_id = feedNotifyListModel.getFeed_id();
                    notifyDaoModel.feed_text = feedNotifyListModel.getText();
                    notifyDaoModel.feed_type = feedNotifyListModel.getType();
                    notifyDaoModel.feed_cover = feedNotifyListModel.getCover();
                    notifyDaoModel.notify_type = contentModel.getType();
                    notifyDaoModel.total_count = contentModel.getTotal_count();
                    notifyDaoModel.read_count = contentModel.getRead_count();
                    notifyDaoModel.update_time = contentModel.getUpdate_time();
                    notifyDaoModel.last_text = contentModel.getLast_text();
                    notifyDaoModel.link = contentModel.getLink();
                    // Without a last user, the six last_user fields keep their defaults: 0 for the
                    // numbers and null for the strings.
                    if (contentModel.getLast_user() != null) {
                        notifyDaoModel.last_user_id = contentModel.getLast_user().getId();
                        notifyDaoModel.last_user_gender = contentModel.getLast_user().getGender();
                        notifyDaoModel.last_user_level = contentModel.getLast_user().getLevel();
                        notifyDaoModel.last_user_location = contentModel.getLast_user().getLocation();
                        notifyDaoModel.last_user_nick = contentModel.getLast_user().getNick();
                        notifyDaoModel.last_user_portrait = contentModel.getLast_user().getPortrait();
                    }
                    notifyDaoModelList.add(notifyDaoModel);
                }
            }
        }
        return notifyDaoModelList;

    }

    /**
     * Returns null when link is null or empty, as judged by StringUtils.isEmpty, without touching
     * the field.
     */
    public String getCommentId() {
        String commentId = null;
        if (!StringUtils.isEmpty(link)) {
            // Writes the normalized link back into the field, so the first call changes the stored
            // value and later getLink calls see the normalized form.
            link = LinkRouter.normalizeBliveLink(link);
            Uri uri = Uri.parse(link);
            // Reads the query parameter spelled "commendId" exactly as here; a link without it
            // yields null.
            commentId = uri.getQueryParameter("commendId");
        }
        return commentId;
    }
}
