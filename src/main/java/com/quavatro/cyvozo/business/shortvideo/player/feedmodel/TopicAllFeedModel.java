/*
 * Serves a fixed list of topic feeds to the player with no paging. The constructor copies the
 * given items into the inherited list, getFeedAt hands them out by index and records the current
 * one, and sendViewCount reports views of that current feed.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

/** 
 * @ClassName: TopicAllFeedModel 
 * @Description 话题的所有视频
 */
public class TopicAllFeedModel extends BaseShortVideoPlayerModel
{

    public TopicAllFeedModel(FeedUserInfoModel feed, List<FeedUserInfoModel> feeds) 
    {
        super(feed);
        // A null or empty list leaves the inherited list as it was.
        if(!CollectionUtils.isEmpty(feeds)) {
            this.feeds.addAll(feeds);
        }
    }

    @Override
    public void sendViewCount() {
        if(feed != null) {
            // Uses source code "4"; success and failure are both ignored, so the callback only
            // completes the request.
            FeedCtrl.viewFeed( feed.uid, feed.feedId, "4", feed.tokenId,
                    new HttpCallback()
            {

                @Override
                public void onSuccess( BaseHttpResponse response )
                {
                    ignoreResponse((ObjectResponse< BaseModel>)response);
                }
                
                private void ignoreResponse( ObjectResponse< BaseModel> rsp)
                {
                }

                @Override
                public void onFail( int code, String msg )
                {
                    //ignore fail
                }
                
            } )
            .subscribe( new DefaultSubscriber( "ShortVideoPlayerTopicModelImpl sendFeedViewCount()" ) );
        }
    }

    @Override
    public FeedUserInfoModel getFeedAt(int currentPosition) {
        FeedUserInfoModel feed = null;
        if (!CollectionUtils.isEmpty(feeds)) {
            // An index out of range, including past the end, returns null and leaves the current
            // feed unchanged, since nothing more is loaded.
            if (currentPosition >= 0 && currentPosition < feeds.size()) {
                feed = feeds.get(currentPosition);
                this.feed = feed ;
            }
        }
        return feed;
    }

    @Override
    public String getTypeName() {
        return "topic_all";
    }
}
