/*
 * Plays a topic's newest feeds and pages more in from TopicModel.getTopicLatestFeeds as playback
 * nears the end of the list. The topic id is taken from the starting feed. getFeedAt records the
 * play position that triggers loading, and each page of 20 is deduplicated against held items on a
 * computation thread and then appended on the main thread. The inherited loaded flag allows one
 * request at a time, the inherited currentPosition counts attempts since the last append, and
 * hasMore halts paging when the server reports none left.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModel;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModelImpl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** 
 * @ClassName: TopicNewTabFeedModel 
 * @Description 话题的接口需要参数topicId
 */
public class TopicNewTabFeedModel extends BaseShortVideoPlayerModel
{
    /**
     * Null or empty when the starting feed is null, in which case no page is ever requested.
     */
    private String topicId;
    private int playPosition = 0;
    private TopicModel topicModel;
    /**
     * True until a page reports has_more as false.
     */
    private boolean hasMore = true ;

    public TopicNewTabFeedModel(FeedUserInfoModel feed, List<FeedUserInfoModel> feeds) 
    {
        super(feed);
        // The given items are copied into the inherited list; the caller's list is not kept.
        if(!CollectionUtils.isEmpty(feeds)) {
            this.feeds.addAll(feeds);
        }
        if(feed != null) {
            topicId = feed.topicId;
        }
        this.topicModel = new TopicModelImpl();
    }

    @Override
    public void init(int fromType) 
    {
        super.init(fromType);
        // Restarts the attempt count, then loads right away if six or fewer items are held.
        currentPosition = 0;
        requestMoreFeedData();
    }

    @Override
    public void sendViewCount() {
        if(feed != null) {
            // Source code "4"; both success and failure are ignored.
            FeedCtrl.viewFeed( feed.uid, feed.feedId, "4" ,feed.tokenId,
                    new HttpCallback()
            {

                @Override
                public void onSuccess( BaseHttpResponse response )
                {
                    ignoreResponse((ObjectResponse<BaseModel>)response);
                }
                
                private void ignoreResponse( ObjectResponse<BaseModel> rsp)
                {
                    //ignore
                }

                @Override
                public void onFail( int code, String msg )
                {
                    //ignore
                }
                
            } )
            .subscribe( new DefaultSubscriber( "ShortVideoPlayerTopicNewTabModelImpl sendFeedViewCount()" ) );
        }
    }

    @Override
    public FeedUserInfoModel getFeedAt(int currentPosition) {
        FeedUserInfoModel feed = null;
        if (!CollectionUtils.isEmpty(feeds)) {
            if (currentPosition >= 0 && currentPosition < feeds.size()) {
                feed = feeds.get(currentPosition);
                this.feed = feed ;
                // The recorded index is what requestMoreFeedData measures the remaining items
                // against; out of range asks for more and returns null.
                playPosition = currentPosition ;
            }else{
                //最后，再尝试加载一把
                requestMoreFeedData();
            }
        }
        return feed;
    }

    @Override
    public String getTypeName() {
        // Always uses tag 14 with the current feed, so the tag follows whatever getFeedAt last
        // returned.
        return ShortVideoFeedUtils.getEnterTag(14, feed);
    }
    
    private void requestMoreFeedData() 
    {
        if(feeds == null || TextUtils.isEmpty(topicId)) {
            return;
        }
        
        // Six or fewer items left past the play position triggers a load, e.g. 26 items with
        // playPosition 20.
        if (feeds.size() - playPosition <= 6) 
        {
            if (!loaded) //保证只有一个request
            {
                currentPosition++;
                loaded = true;
                
                if( !hasMore ) 
                {
                    return;
                }

                // Requests 20 items starting one past the held count, e.g. from 31 when 30 are
                // held.
                topicModel.getTopicLatestFeeds( topicId, feeds.size() + 1, 20,  null)
                        .observeOn(Schedulers.computation())
                        .map( new Func1<ObjectResponse<TopicDetailEntity>, TopicDetailEntity>()
                        {
                            @Override
                            public TopicDetailEntity call( ObjectResponse<TopicDetailEntity> response ) {
                                if(response != null && response.isSuccess() && response.getData() != null) {
                                    final TopicDetailEntity detail = response.getData();
                                    //剔除重复
                                    List<FeedUserInfoModel> oldDataList = feeds ;
                                    List<FeedUserInfoModel> newDataList = detail.feeds ;
                                    if( !CollectionUtils.isEmpty( newDataList ) && !CollectionUtils.isEmpty( oldDataList ) ){
                                        // Removes from the response list any item equal to one
                                        // already held, so repeats across pages are not appended
                                        // twice.
                                        newDataList.removeAll( oldDataList );
                                    }
                                    return detail ;
                                }else {
                                    return null ;
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())//主线程
                        .doOnNext(new Action1<TopicDetailEntity>() 
                        {
                            @Override
                            public void call(TopicDetailEntity entity ) 
                            {
                                applyTopicPage( entity );
                            }
                            private void applyTopicPage( TopicDetailEntity entity )
                            {
                                // Cleared before anything else so the retry below can pass the
                                // single-request guard.
                                loaded = false ;
                                if (entity == null || entity.isSuccess() == false ) 
                                {
                                    // A null or failed page retries only while fewer than 10
                                    // attempts have been made since the last append.
                                    if (currentPosition < 10) {
                                        requestMoreFeedData();//并没有到最后，在加载一把
                                    }
                                    return;
                                }
 
                                // Records whether the server has more before appending, so the
                                // next prefetch knows whether to ask.
                                hasMore = entity.has_more;
                                feeds.addAll( entity.feeds );
                                // Any successful page, including one emptied by deduplication,
                                // resets the attempt count to zero.
                                currentPosition = 0;
                            }
                        })
                        .doOnError(new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {
                                // Clears the guard on any error in the chain so a later prefetch
                                // can request again.
                                loaded = false ;
                            }
                        })
                        .subscribe(new DefaultSubscriber("ShortVideoPlayerTopicNewTabModelImpl requestMoreFeedData()"));
            }
        }
    }
}
