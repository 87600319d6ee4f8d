/*
 * Holds one notification type's entry for a feed as received: counts, time, latest text, latest
 * user and link. DynamicNotifyDaoModel copies these into a stored row.
 */
package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

public class FeedNotifyContentModel implements ProguardKeep {

    private String type;
    private int total_count;
    private int read_count;
    private long update_time; //更新时间戳
    private String last_text;//通知文本
    private FeedNotifyUserBean last_user;//最后用户信息
    private String link;//页面点击跳转连接

    /**
     * Never returns null: a null or empty type becomes "", which keeps the id built from feed id
     * plus type free of the text "null".
     */
    public String getType() {
        return StringUtils.isEmpty(type) ? "" : type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setType(String type) {
        this.type = type;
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

    /**
     * Takes an int and widens it into the long field, so values set through this setter are
     * limited to the int range.
     */
    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public String getLast_text() {
        return last_text;
    }

    public void setLast_text(String last_text) {
        this.last_text = last_text;
    }

    public FeedNotifyUserBean getLast_user() {
        return last_user;
    }

    public void setLast_user(FeedNotifyUserBean last_user) {
        this.last_user = last_user;
    }
}
