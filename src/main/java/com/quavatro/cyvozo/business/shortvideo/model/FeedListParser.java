/*
 * Builds a HotFeedTopResultModel from a hot-feed JSON response, taking either the raw text or an
 * already parsed object. Top-level status fields are copied, then each entry of the feeds array
 * becomes a typed IFeed chosen by its feed_type. Any parse failure yields null instead of a
 * partial model.
 */
package com.quavatro.cyvozo.business.shortvideo.model;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.BusinessFeed;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.HotFeedTopResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.NearbyBusinessFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;

public class FeedListParser {

    /**
     * Returns null when both inputs are absent; when both are given, jsonObject wins and data is
     * never parsed.
     */
    public static HotFeedTopResultModel parseHotFeedTop(String data, JSONObject jsonObject) {
        if (StringUtils.isEmpty(data) && jsonObject == null) {
            return null;
        }

        try {
            JSONObject dataObject = jsonObject;
            if (dataObject == null) {
                dataObject = new JSONObject(data);
            }

            HotFeedTopResultModel resultModel = new HotFeedTopResultModel();
            // Missing status fields fall back to 0, empty text and 0 rather than failing.
            resultModel.dm_error = dataObject.optInt("dm_error", 0);
            resultModel.error_msg = dataObject.optString("error_msg", "");
            resultModel.total = dataObject.optInt("total", 0);
            // With org.json, getJSONArray throws when feeds is absent or not an array, so that
            // case reaches the catch and returns null; an empty array returns the model with only
            // the status fields set.
            final JSONArray itemArray = dataObject.getJSONArray("feeds");
            if (itemArray == null) {
                return resultModel;
            }

            final int length = itemArray.length();
            if (length <= 0) {
                return resultModel;
            }

            final List<IFeed> feeds = new ArrayList<IFeed>(length);
            for (int i = 0; i < length; ++i) {
                final JSONObject item = itemArray.getJSONObject(i);
                // Entries without feed_type read as -1 and match no case. Type 0 is a
                // FeedUserInfoModel, 1, 2 and 4 share BusinessFeed, and 3 is NearbyBusinessFeed.
                final int type = item.optInt("feed_type", -1);
                // feed_type selects the entity class; unknown types are skipped
                switch (type) {
                    case 0:
                        // Each entry is re-serialized and mapped by JsonUtils; a null result is
                        // left out, so feeds can be shorter than the array.
                        final FeedUserInfoModel user = JsonUtils.fromJson(item.toString(), FeedUserInfoModel.class);
                        if (user != null) {
                            feeds.add(user);
                        }
                        break;
                    case 1:
                    case 2:
                    case 4:
                        final BusinessFeed businessFeed = JsonUtils.fromJson(item.toString(), BusinessFeed.class);
                        if (businessFeed != null) {
                            feeds.add(businessFeed);
                        }
                        break;
                    case 3:
                        final NearbyBusinessFeed nearbyBusinessFeed = JsonUtils.fromJson(item.toString(), NearbyBusinessFeed.class);
                        if (nearbyBusinessFeed != null) {
                            feeds.add(nearbyBusinessFeed);
                        }
                        break;
                }
            }

            resultModel.feeds = feeds;
            return resultModel;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }
}
