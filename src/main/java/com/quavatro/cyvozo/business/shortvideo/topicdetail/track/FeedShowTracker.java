/*
 * Reports which feeds were on screen in a tab: reportFeedShow turns an index range of the feed
 * list into one TrackFeedShow event with an Info per reportable item and sends it through
 * Trackers. Event and Info objects come from synchronized pools capped at 30 and 100, and the
 * recycle callback registered by the singleton's constructor clears them and puts them back. The
 * counters record how often an object was reused rather than newly created.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.track;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.BusinessFeed;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedShow;
import com.quavatro.inke.base.track.TrackBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedShowTracker {

    /**
     * A release into a full pool drops the object, and releasing an instance already pooled throws
     * IllegalStateException, so each event must be recycled once.
     */
    private static final Pools.Pool<TrackFeedShow> feedPool = new Pools.SynchronizedPool<>(30);
    private static final Pools.Pool<TrackFeedShow.Info> infoPool = new Pools.SynchronizedPool<>(100);

    private static final AtomicInteger reusedInfoCount = new AtomicInteger(0);
    private static final AtomicInteger newInfoCount = new AtomicInteger(0);

    private static final AtomicInteger reusedFeedCount = new AtomicInteger(0);
    private static final AtomicInteger newFeedCount = new AtomicInteger(0);


    /**
     * The instance is built on the first call through the holder class, which also registers the
     * recycle callback exactly once.
     */
    public static FeedShowTracker getInstance() {
        return FeedShowTracker.InstanceHolder.instance;
    }

    public void reportFeedShow(String tabKey, long duration, int feedPVFirstPosition, int feedPVLastPosition, List<? extends IFeed> feedUserInfoModels) {
        // Nothing is sent for an empty list or an empty tab key.
        if(CollectionUtils.isEmpty(feedUserInfoModels) || StringUtils.isEmpty(tabKey)) {
            return;
        }

        int feedListSize = feedUserInfoModels.size();
        // Clamping keeps every get(i) in bounds: with 10 feeds, first -2 and last 12 become 0 and
        // 9, giving size 10; a first index past the end or a last below first yields size 0 or
        // less and no event.
        if(feedPVFirstPosition < 0) {
            feedPVFirstPosition = 0;
        }
        if(feedPVLastPosition > feedListSize - 1) {
            feedPVLastPosition = feedListSize - 1;
        }
        int size = feedPVLastPosition - feedPVFirstPosition + 1;
        if(size > 0) {
            TrackFeedShow trackFeedShow = obtainFeed();
            // Each event gets a fresh list sized for the range; the recycle callback clears and
            // nulls it.
            trackFeedShow.infos = new ArrayList<TrackFeedShow.Info>(size);
            trackFeedShow.tab_key = tabKey;
            trackFeedShow.duration_ms = String.valueOf(duration);

            int pos;
            for(int i = feedPVFirstPosition; i <= feedPVLastPosition; i++) {
                pos = i;
                // Items that are neither a FeedUserInfoModel nor a BusinessFeed of type 1, 2 or 4
                // add no Info but still advance the index, so pos always equals list index plus
                // one.
                IFeed iFeed = feedUserInfoModels.get(i);
                if (iFeed instanceof FeedUserInfoModel) {
                    FeedUserInfoModel feedUserInfoModel = (FeedUserInfoModel)iFeed;
                    TrackFeedShow.Info trackFeedInfo = obtainInfo();
                    trackFeedInfo.feed_id = String.valueOf(feedUserInfoModel.feedId);
                    trackFeedInfo.feed_uid = String.valueOf(feedUserInfoModel.uid);
                    trackFeedInfo.distance = feedUserInfoModel.distance;
                    // pos is 1-based: index 0 is reported as 1.
                    trackFeedInfo.pos = String.valueOf(pos + 1);
                    trackFeedInfo.token = feedUserInfoModel.tokenId;
                    trackFeedInfo.topic_id = feedUserInfoModel.topicId;
                    trackFeedInfo.type = "feed";
                    // Every field is assigned, even to empty strings, so a reused Info never
                    // carries values from a previous event.
                    trackFeedInfo.action_id = "";
                    trackFeedShow.infos.add(trackFeedInfo);
                }

                if (iFeed instanceof BusinessFeed) {
                    BusinessFeed businessFeed = (BusinessFeed)iFeed;
                    // feed_type 1 becomes an action entry with the id in action_id; 2 and 4 become
                    // a topic entry with the id in topic_id; other types add nothing.
                    if (businessFeed.feed_type == 1) {
                        TrackFeedShow.Info trackFeedInfo = obtainInfo();
                        trackFeedInfo.feed_id = "";
                        trackFeedInfo.feed_uid = "";
                        trackFeedInfo.distance = "";
                        trackFeedInfo.pos = String.valueOf(pos + 1);
                        trackFeedInfo.token = "";
                        trackFeedInfo.topic_id = "";
                        trackFeedInfo.type = "action";
                        trackFeedInfo.action_id = businessFeed.id;
                        trackFeedShow.infos.add(trackFeedInfo);
                    } else if (businessFeed.feed_type == 2 || businessFeed.feed_type == 4) {
                        TrackFeedShow.Info trackFeedInfo = obtainInfo();
                        trackFeedInfo.feed_id = "";
                        trackFeedInfo.feed_uid = "";
                        trackFeedInfo.distance = "";
                        trackFeedInfo.pos = String.valueOf(pos + 1);
                        trackFeedInfo.token = "";
                        trackFeedInfo.topic_id = businessFeed.id;
                        trackFeedInfo.type = "topic";
                        trackFeedInfo.action_id = "";
                        trackFeedShow.infos.add(trackFeedInfo);
                    }
                }
            }
            // After sending, the event and its infos return to the pools only through the recycle
            // callback registered in the constructor.
            Trackers.sendTrackData(trackFeedShow);
        }
    }

    private FeedShowTracker() {
        Trackers.getTracker().addRecycleCallback(new TrackBuffer.RecycleCallback() {
            @Override
            public void onRecycle(@NonNull Object data) {
                // Other tracked data types passing through the same buffer are ignored.
                if(data instanceof TrackFeedShow) {
                    TrackFeedShow trackFeedShow = (TrackFeedShow)data;
                    // Infos are recycled before the list is cleared, since clearing first would
                    // leave nothing to return to infoPool.
                    recycleInfos(trackFeedShow.infos);
                    trackFeedShow.duration_ms = "";
                    if(trackFeedShow.infos != null) {
                        trackFeedShow.infos.clear();
                    }
                    trackFeedShow.infos = null;
                    trackFeedShow.tab_key = "";
                    feedPool.release(trackFeedShow);
                }
            }
        });
    }

    private void recycleInfos(List<TrackFeedShow.Info> infos) {
        if(!CollectionUtils.isEmpty(infos)) {
            int size = infos.size();

            for (int i = 0; i < size; ++i) {
                TrackFeedShow.Info info = infos.get(i);
                info.distance = "";
                info.feed_id = "";
                info.feed_uid = "";
                info.pos = "";
                info.token = "";
                info.topic_id = "";
                info.type = "";
                info.action_id = "";

                infoPool.release(info);
            }
        }
    }

    private static TrackFeedShow obtainFeed() {
        TrackFeedShow data = feedPool.acquire();
        // An empty pool returns null, so a new event is built and counted; otherwise the reuse is
        // counted.
        if(data == null) {
            newFeedCount.incrementAndGet();
            data = new TrackFeedShow();
        } else {
            reusedFeedCount.incrementAndGet();
        }

        return data;
    }

    private static TrackFeedShow.Info obtainInfo() {
        TrackFeedShow.Info data = infoPool.acquire();
        if(data == null) {
            newInfoCount.incrementAndGet();
            data = new TrackFeedShow.Info();
        } else {
            reusedInfoCount.incrementAndGet();
        }

        return data;
    }

    /**
     * Class initialization makes the lazy singleton thread-safe without locking.
     */
    private static class InstanceHolder {
        private static FeedShowTracker instance = new FeedShowTracker();

        private InstanceHolder() {
        }
    }
}
