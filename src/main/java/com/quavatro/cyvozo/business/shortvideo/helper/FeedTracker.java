/*
 * Sends feed-view tracking events. Three public entry points fill in the enter tag and action and
 * funnel into trackFeedViewWithAction, which copies feed fields into a TrackFeedView and hands it
 * to Trackers.sendTrackData. Each sent event also updates the shared lastTrackTimestamp.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedView;

public class FeedTracker
{
	/**
	 * Public and static, so other code can read when the last event was sent; it stays 0 until the
	 * first non-null feed is tracked.
	 */
	public static long lastTrackTimestamp = 0;

	public static void trackFeedView(FeedUserInfoModel feed, int position)
	{
		// Uses the enter tag that ShortVideoFeedUtils gives for 0 and null.
		trackFeedViewWithAction(feed, position, ShortVideoFeedUtils.getEnterTag(0, null), "click");
	}

	public static void trackFeedViewWithEnter(FeedUserInfoModel feed, int position, String enter)
	{
		trackFeedViewWithAction(feed, position, enter, "click");
	}

	public static void trackFeedEnter(FeedUserInfoModel feed, int position, String enter)
	{
		// Same event, but with an empty action instead of "click".
		trackFeedViewWithAction(feed, position, enter, "");
	}

	public static void trackFeedViewWithAction(FeedUserInfoModel feed, int position, String enter, String action)
	{
		if (feed == null)
		{
			return;
		}
		// Set before the event is built, so this field and the event's timestamp carry the same
		// millisecond value.
		lastTrackTimestamp = System.currentTimeMillis();
		TrackFeedView feedView = new TrackFeedView();
		feedView.feed_id = String.valueOf(feed.feedId);
		feedView.feed_uid = String.valueOf(feed.uid);
		feedView.action = action;
		feedView.enter = enter;
		// -1 means no position and is sent as an empty string; for example, 3 is sent as "3".
		feedView.pos = position == -1 ? "" : String.valueOf(position);
		feedView.timestamp = String.valueOf(lastTrackTimestamp);
		feedView.topic_id = feed.topicId;
		feedView.token = feed.tokenId;
		feedView.distance = feed.distance == null ? "" : feed.distance;
		feedView.topic_pos = "";
		feedView.source = String.valueOf(feed.type);
		Trackers.sendTrackData(feedView);
	}
}
