/*
 * Static helpers for the short-video player with no shared state of their own. They pull a string
 * field out of JSON text, compare a date saved in preferences with today, and read or set boolean
 * flags in a local cache. They also map an integer source type to a feed-source code and to the
 * enter tag used in play logs. getFeedSource and mapFromTypeToFeedSource agree except for type 3,
 * which the first maps to "2" and the second to "0".
 */
package com.quavatro.cyvozo.business.shortvideo.player.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.helper.TimeFormatter;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoFeedUtils {

    /**
     * Null or empty content returns "" without parsing; otherwise the result is the cover_url
     * field, which is also "" when the key is absent.
     */
    public static final String getCoverUrl(String content) {
        String result = "";
        if (!TextUtils.isEmpty(content)) {
            return parseJsonField(content, "cover_url");
        }
        return result;
    }

    /**
     * Returns "" for null or empty content, for malformed JSON (the exception is printed and
     * swallowed), or for a missing key. optString turns a non-string value into its text, so
     * {"a":5} with target "a" gives "5".
     */
    public static final String parseJsonField(String content, String target) {
        String result = "";
        if (TextUtils.isEmpty(content)) return result;
        try {
            JSONObject object = new JSONObject(content);
            result = object.optString(target);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }


    /**
     * The stored text must have the same format as TimeFormatter.getCurrentDate() to match. With
     * nothing stored, "" is compared and the result is false.
     */
    public static final boolean isSavedDateToday(String key) {
        String saved = PreferenceManager.getInstance().getString(key, "");
        String today = TimeFormatter.getCurrentDate();
        return saved.equals(today);
    }

    /**
     * Reads the cached boolean for the key; it is false when the key was never set.
     */
    public static final boolean isFlagSet(String key) {
        LocalCacheFactory.BooleanCache bc = LocalCacheFactory.forBoolean(key, false);
        return bc.get();
    }

    /**
     * Only ever writes true; nothing here clears the flag again.
     */
    public static final void setFlag(String key) {
        LocalCacheFactory.BooleanCache bc = LocalCacheFactory.forBoolean(key, false);
        bc.set(true);
    }

    /**
     * Maps 2 to "1", both 1 and 3 to "2", 5 to "3", and any other value to "0".
     */
    public static final String getFeedSource(int mFromType) {
        String feed_source = "0";
        if (mFromType == 2) {
            feed_source = "1";
        } else if (mFromType == 1) {
            feed_source = "2";
        } else if (mFromType == 3) {
            feed_source = "2";
        } else if (mFromType == 5) {
            feed_source = "3";
        }
        return feed_source;
    }

    /**
     * Same mapping as getFeedSource except that 3 has no case, so it falls to the default "0".
     */
    public static final String mapFromTypeToFeedSource(int mFromType) {
        String feed_source = "0";
        switch (mFromType) {
            case 2:
                feed_source = "1";
                break;

            case 1:
                feed_source = "2";
                break;

            case 5:
                feed_source = "3";
                break;

            default:
                break;
        }
        return feed_source;
    }

    /**
     * Uses the older tag names (playlog_v3 false).
     */
    public static final String getEnterTag(int mFromType, FeedUserInfoModel topicInfo) {
        return getEnterTag(mFromType, topicInfo, false);
    }

    /**
     * 获取播放短视频的来源
     */
    public static final String getEnterTag(int mFromType, FeedUserInfoModel topicInfo, boolean playlog_v3) {
        // Starts empty, so any type not listed returns "". With playlog_v3 set, types 1, 2, 8, 10,
        // 13 and 14 get new names and type 12 loses its topic suffix; every other type gives the
        // same tag either way.
        String discoverFrom = "";
        switch (mFromType) {
            case 8:
                discoverFrom = "FUJINABCD_video";
                if (playlog_v3) {
                    discoverFrom = "near_feed";
                }
                break;
            case 1:
                discoverFrom = "otheruc";
                if (playlog_v3) {
                    discoverFrom = "other";
                }
                break;
            case 2:
                discoverFrom = "follow";//关注
                if (playlog_v3) {
                    discoverFrom = "focus";//关注
                }
                break;
            case 3:
                discoverFrom = "uc";
                break;
            case 9:
                discoverFrom = "feed_fujin";
                break;
            case 5:
                discoverFrom = "feedtab";
                break;
            // Without playlog_v3 the topic id is appended, e.g. topicId 42 gives
            // "discover_topic_42"; a null topicInfo gives "discover_topic_".
            case 12:
                discoverFrom = "discover";
                if (!playlog_v3) {
                    discoverFrom += "_topic_" + (topicInfo != null ? topicInfo.topicId : "");
                }
                break;
            case 10:
                discoverFrom = "topic_all";
                if (playlog_v3) {
                    discoverFrom = "feed_topic_gather";//话题集合
                }
                break;
            case 14:
                // Example: topicId 7 gives "topic_7_new"; a null topicInfo gives "topic__new",
                // with two underscores.
                discoverFrom = "topic_" + (topicInfo != null ? topicInfo.topicId : "") + "_new";
                if (playlog_v3) {
                    discoverFrom = "feed_topic_new";//话题最新
                }
                break;
            case 13:
                discoverFrom = "topic_" + (topicInfo != null ? topicInfo.topicId : "") + "_hot";
                if (playlog_v3) {
                    discoverFrom = "feed_topic_hot";//话题热门
                }
                break;
            case 6:
                discoverFrom = "url";
                break;
            case 4:
                discoverFrom = "mess";
                break;
            case 7:
                discoverFrom = "topic";//话题
                break;
            case 11:
                // discoverFrom is still "" here, so += has the same effect as assigning
                // "feedtab_topic_" plus the topic id.
                discoverFrom += "feedtab_topic_" + (topicInfo != null ? topicInfo.topicId : "");
                break;
            case 0:
                discoverFrom = "neigbor";
                break;

            default:
                break;
        }
        return discoverFrom;
    }
}
