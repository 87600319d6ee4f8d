/*
 * Holds a feed configuration response: durations, switches, upload domains and a set of nested
 * guide objects. Each guide keeps its enable flag as a string, and its isEnable method reports
 * true only when that string equals ENABLE_ENABLE, so a null, empty or other value reads as
 * disabled. The plain int switches such as verify_enable and chat_enable have no helper and are
 * read directly.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedGetConfigResultModel implements Serializable {
    /**
     * Shared by every nested guide's isEnable, so changing it changes how all guides interpret
     * their enable strings.
     */
    public static final String ENABLE_ENABLE = "1";
    public String android_watermark;
    public String error_msg;
    public int dm_error;
    public Guide guide;
    public int pull_interval;
    /**
     * These durations and the int switches below default to 0 when nothing sets them.
     */
    public int video_duration = 0;
    public int long_duration = 0;
    public int verify_enable = 0;
    public int chat_enable = 0;
    public long server_time;
    public String music_domain;
    public String video_record_params;
    public LiveCutGuide live_cut_guide;
    public AuditGuide audit_guide;
    public RankGuide rank_guide;
    public String media_domain;//feed上传img域名
    /**
     * reply has no initializer and starts null, while replys below starts as an empty ArrayList.
     */
    public List<String> reply;
    public ArrayList<String> replys = new ArrayList<String>();
    public FollowTabGuide follow_guide;//关注tab红点
    public VideoGuide video_guide;
    public HomepageGuide homepage_guide;
    public FollowAuthorGuide follow_author_guide;
    public String resource_domain;//其他（领取红包，实名认证，钱包）的照片上传
    public String income_guide_url;
    public int income_guide_enable;
    
    public static class FollowTabGuide implements Serializable {
        public String enable;
        public String title;
        public String position;

        public boolean isEnable() {
            // Calling equals on the constant tolerates a null enable and returns false for it;
            // values such as "0" or "true" also give false.
            return ENABLE_ENABLE.equals(enable);
        }
    }
    
    public static class Guide implements Serializable {
        public String display_second;
        public String enable;
        public String title;

        public boolean isEnable() {
            return ENABLE_ENABLE.equals(enable);
        }
    }

    public static class VideoGuide implements Serializable {
        //是否开启视频推荐流前置弹窗
        public String enable;
        //前置弹窗的内容
        public String title;

        public boolean isEnable() {
            return ENABLE_ENABLE.equals(enable);
        }
    }

    public static class HomepageGuide implements Serializable {
        //是否开启首页置弹窗
        public String enable;
        //标题
        public String title;

        public boolean isEnable() {
            return ENABLE_ENABLE.equals(enable);
        }
    }


    public static class LiveCutGuide implements Serializable {

        public String enable;
        public String title;

        public boolean isEnable() {
            return ENABLE_ENABLE.equals(enable);
        }
    }

    public static class FollowAuthorGuide implements Serializable{
        //标题
        public String title;
        //是否开启冷启动关注主播积极性引导页
        public String enable;

        public boolean isEnable() {
            return ENABLE_ENABLE.equals(enable);
        }
    }

    public static class AuditGuide implements Serializable {

        public String enable;
        public String title;
        public String uid;

        public boolean isEnable() {
            return ENABLE_ENABLE.equals(enable);
        }
    }

    public static class RankGuide implements Serializable {
        public String uid;
        public String enable;

        public boolean isEnable() {
            return ENABLE_ENABLE.equals(enable);
        }
    }
}
