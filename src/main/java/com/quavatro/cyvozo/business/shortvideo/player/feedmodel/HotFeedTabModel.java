/*
 * Feeds a short-video player with a recommended feed that keeps growing as the user nears its end.
 * The caller's list is kept by reference and appended to in place. getFeedAt records the play
 * position, and requestMoreFeedData fetches a page of 20 from the server offset, filters it on
 * background threads, appends it on the main thread and then notifies the ReqMoreFeedCallback. The
 * inherited loaded flag allows one fetch at a time, and the inherited currentPosition counts fetch
 * attempts since the last successful append, which caps the automatic retries.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.HotFeedTopResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.event.ShortVideoTabAppendList;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.model.feedfilter.SeenFeedFilter;
import com.quavatro.cyvozo.business.shortvideo.player.ReqMoreFeedCallback;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** 
 * @ClassName: HotFeedTabModel 
 * @Description  热门feed的model数据层实现
 */
public class HotFeedTabModel extends BaseShortVideoPlayerModel {
    /**
     * Server offset for the next page; starts at the caller's startPosition and grows by the
     * number of kept items after each page.
     */
    private int feedOffset;
    /**
     * Index last returned by getFeedAt; the prefetch check measures how many items remain after
     * it.
     */
    private int playPosition = 0;

    private ReqMoreFeedCallback loadCallback;
    
    /**
     * Total reported by the server; zero means not yet known, so paging is not stopped by it.
     */
    private int totalCount = 0;
    

    /**
     * thisPosition seeds the play position and startPosition the server offset; feeds is stored as
     * the same list object, so items appended later are visible to whoever passed it in.
     */
    public HotFeedTabModel(int thisPosition, int startPosition,
            FeedUserInfoModel feedUserInfoModel, List<FeedUserInfoModel> feeds,
            ReqMoreFeedCallback reqMoreFeedCallback) {
        super(feedUserInfoModel);
        
        this.feeds = feeds;
        this.playPosition = thisPosition;
        this.feedOffset = startPosition;
        this.loadCallback = reqMoreFeedCallback;
    }
    
    
    @Override
    public void init(int fromType) 
    {
        super.init(fromType);
        // Resets the attempt counter before the first fetch so the retry caps count from zero.
        currentPosition = 0;
        requestMoreFeedData();
    }

    /**
     * Passed to FeedCtrl with each request; on a failed or empty response it clears loaded and
     * fetches again, but only while fewer than 10 attempts have been made since the last append.
     */
    private HttpCallback<ObjectResponse<HotFeedTopResultModel>> hotFeedHandler =
            new HttpCallback()
            {

                @Override
                public void onSuccess(BaseHttpResponse response)
                {
                    handleFeedResponse((ObjectResponse<HotFeedTopResultModel>) response);
                }
                
                private void handleFeedResponse( ObjectResponse<HotFeedTopResultModel> rsp)
                {
                    // A null or unsuccessful response retries under the cap; a successful one
                    // retries only if its data holds no feeds.
                    if ((rsp == null
                            || rsp.success == false)
                            && currentPosition < 10)
                    {
                        loaded = false;
                        requestMoreFeedData();
                    } else if (rsp != null && rsp.success && rsp.getData() != null) {
                        if (currentPosition < 10) {
                            if (rsp.getData().feeds == null
                                    || rsp.getData().feeds.size() <= 0) {
                                loaded = false;
                                requestMoreFeedData();
                            }
                        }

                    }
                }

                @Override
                public void onFail(int code, String msg)
                {
                    // Clears the guard even past the cap, so a later getFeedAt or prefetch check
                    // can try again.
                    loaded = false;
                    if (currentPosition < 10) {
                        requestMoreFeedData();
                    }
                };
                
            };

    private void requestMoreFeedData()
    {
        // Fetches only when six or fewer items remain after the play position, e.g. 30 items with
        // playPosition 24 leaves 6 and fetches, while playPosition 23 leaves 7 and does not.
        if ( feeds != null &&
                feeds.size() - playPosition <= 6)
        {
            if (!loaded) //保证只有一个request
            {
                // The attempt is counted before the total check, so it counts even when that check
                // returns early.
                currentPosition++;
                loaded = true;

                // Stops once the offset has reached the known total, e.g. total 40 and offset 40.
                if ( totalCount != 0 && totalCount <= feedOffset)
                {
                    return;
                }
                
                String longitude = GeoLocation.getInstance().longitude;
                String latitude = GeoLocation.getInstance().latitude;

                // Asks for a page of 20 starting at feedOffset, sent with the current location.
                FeedCtrl.getRecommendFeedsWithoutSource( latitude, longitude,
                        feedOffset, 20, hotFeedHandler )
                        .observeOn( Schedulers.computation() )
                        .map( new Func1<ObjectResponse<HotFeedTopResultModel>, List<FeedUserInfoModel>>()
                        {   
                            @Override
                            public List<FeedUserInfoModel> call(
                                    ObjectResponse<HotFeedTopResultModel> rsp )
                            {
                                // Returning null ends this page at the next filter, which clears
                                // loaded.
                                if(rsp == null || rsp.success == false || rsp.getData() == null) {
                                    return null;
                                }
                                
                                totalCount = rsp.getData().total;
                                
                                List<IFeed>list = rsp.getData().feeds;
                                
                                if(CollectionUtils.isEmpty(list)) {
                                    return null;
                                }
                                
                                //发送消息
                                final EventBus eventBus = EventBus.getDefault();
                                // The event carries the whole raw page, including items of
                                // non-zero feed type that are dropped below.
                                final ShortVideoTabAppendList sa = new ShortVideoTabAppendList(list);
                                eventBus.post(sa);
                                
                                final int size = list.size();
                                List<FeedUserInfoModel> feedInfoList = new ArrayList<FeedUserInfoModel>(size);
                                for(int i = 0; i < size; ++i) {
                                    IFeed f = list.get(i);
                                    // Only type 0 items are cast to FeedUserInfoModel and kept for
                                    // the player; others are skipped.
                                    if(f.getFeedType() == 0) {
                                        feedInfoList.add((FeedUserInfoModel)f);
                                    }
                                }
                                
                                return feedInfoList;
                            }
                        } )
                        .observeOn( AndroidSchedulers.mainThread() )
                        .filter( new Func1<List<FeedUserInfoModel>, Boolean>()
                        {
                            @Override
                            public Boolean call( List<FeedUserInfoModel> feeds )
                            {
                                if (feeds != null)
                                {
                                    // The offset grows by kept items only: a page of 20 with 3
                                    // items of other types moves it by 17.
                                    feedOffset += feeds.size();
                                    return true;
                                } else {
                                    loaded = false;
                                }
                                return false;
                            }
                        } )
                        .observeOn( Schedulers.computation() )
                        .flatMap( new Func1<List<FeedUserInfoModel>, Observable<List<FeedUserInfoModel>>>()
                        {

                            @Override
                            public Observable<List<FeedUserInfoModel>> call(
                                    List<FeedUserInfoModel> feeds )
                            {
                                // Drops users that SeenFeedFilter reports as already seen.
                                return SeenFeedFilter.getInstance()
                                        .filterSeenUsers( feeds );
                            }
                        } )
                        .flatMap( new Func1<List<FeedUserInfoModel>, Observable<List<FeedUserInfoModel>>>()
                        {

                            @Override
                            public Observable<List<FeedUserInfoModel>> call(
                                    List<FeedUserInfoModel> feeds )
                            {
                                // Drops items already in this model's list; the outer class name
                                // is needed because the parameter shadows the field.
                                return SeenFeedFilter.getInstance()
                                        .filterNewUsers( HotFeedTabModel.this.feeds,
                                                feeds );
                            }
                        } )
                        .observeOn( AndroidSchedulers.mainThread() )
                        .filter( new Func1<List<FeedUserInfoModel>, Boolean>()
                        {

                            @Override
                            public Boolean call( List<FeedUserInfoModel> feeds )
                            {
                                // Clears the guard whatever the outcome, since this is the last
                                // step for a page.
                                loaded = false;
                                if ( feeds != null && feeds.size() > 0 )
                                {
                                    HotFeedTabModel.this.feeds.addAll( feeds );
                                    // A successful append restarts the attempt count.
                                    currentPosition = 0;	
                                    return true;
                                } else if (currentPosition < 20){
                                    requestMoreFeedData();//到最后了，在加载一把
                                }
                                return false;
                            }
                        } )

                        .doOnNext( new Action1<List<FeedUserInfoModel>>()
                        {
                            @Override
                            public void call(
                                    List<FeedUserInfoModel> arg0 )
                            {
                                // Runs after the append, so the callback sees the enlarged list.
                                if (loadCallback != null)
                                {
                                    loadCallback.requestMoreFeeds();
                                }
                            }
                        } )
                        .subscribe( new DefaultSubscriber( "ShortVideoPlayerTabModel_requestMoreFeedData()" ) );
            }
        }
    }

    @Override
    public void sendViewCount() {
        // Reports a view of the current feed with source code "3"; the result is not inspected.
        if(feed != null) {
            FeedCtrl.viewFeed( feed.uid, feed.feedId,
                    "3", feed.tokenId, null )
                    .subscribe( new DefaultSubscriber( "ShortVideoPlayerTabModel_sendFeedViewCount()" ) );
        }
    }

    @Override
    public FeedUserInfoModel getFeedAt(int currentPosition) {
        FeedUserInfoModel feed = null;
        // An empty list returns null without fetching; an index out of range returns null and asks
        // for more.
        if (!CollectionUtils.isEmpty(feeds)) {
            if (currentPosition >= 0 && currentPosition < feeds.size()) {
                feed = feeds.get(currentPosition);
                this.feed = feed ;
                // Recording the index here is what drives the prefetch threshold in
                // requestMoreFeedData.
                playPosition = currentPosition ;
            }else{
                //最后，再reqmore一把
                requestMoreFeedData();
            }
        }
        return feed;
    }

    @Override
    public String getTypeName() {
        return "feedtab";
    }

}
