/*
 * Builds and sends the home page's network requests. Each request is a fresh parameter object
 * whose class annotation picks the request config, sent through HttpRequests with a BeanResponse
 * for the expected model type. Feed requests go through fetchContent, which fixes the page size
 * and reads the selected label's tag id from HomeFeedLabelCache at call time, so a label change
 * affects the next request. The other methods send a banner, recent-view or label request.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerResponseModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class HomeContentNetManager {

    public static Observable<BeanResponse<HomeContentResultModel>> fetchFirstPage() {
        // Direction 1 with key 0, so there is no anchor: the starting page.
        return fetchContent(1, 0);
    }

    public static Observable<BeanResponse<HomeContentResultModel>> fetchNext(long sync_key) {
        // Same direction as the first page but anchored at the given key; HomeContentPresenterImpl
        // passes its oldest key here.
        return fetchContent(1, sync_key);
    }

    public static Observable<BeanResponse<HomeContentResultModel>> fetchPrevious(long sync_key) {
        // Direction 0 anchored at the given key; the presenter's loop passes its highest key here.
        return fetchContent(0, sync_key);
    }

    public static Observable<BeanResponse<HomeContentResultModel>> fetchContent(int direction, long sync_key) {
        // A new parameter object per call, so parallel requests never share fields; tagid becomes
        // -1 when HomeFeedLabelCache has no labels or its selected index is past the end.
        HomeContentParam homeContentParam = new HomeContentParam();
        homeContentParam.direction = direction;
        homeContentParam.sync_key = sync_key;
        // Page size is 20 for every direction; HomeHeadRecommendModelImpl instead takes its count
        // from the caller.
        homeContentParam.count = 20;
        //fetch according to the selected sub header label
        homeContentParam.tagid = HomeFeedLabelCache.getInstance().getSelectedTagId();
        return HttpRequests.send(homeContentParam, new BeanResponse(HomeContentResultModel.class), null, (byte) 0);
    }

    public static Observable<BeanResponse<HomeContentResultModel>> fetchRecent() {
        // Carries no values beyond its annotated config.
        HomeRecentParam homeContentParam = new HomeRecentParam();
        return HttpRequests.send(homeContentParam, new BeanResponse(HomeContentResultModel.class), null, (byte) 0);
    }

    public static Observable<BeanResponse<HomeBannerResponseModel>> fetchBanner() {
        HomeBannerParam homeContentParam = new HomeBannerParam();
        homeContentParam.type = 2;
        return HttpRequests.send(homeContentParam, new BeanResponse(HomeBannerResponseModel.class), null, (byte) 0);
    }

    public static Observable<BeanResponse<HomeFeedLabelResponseModel>> fetchFeedLabels() {
        HomeFeedLabelParam homeFeedLabelParam = new HomeFeedLabelParam();
        return HttpRequests.send(homeFeedLabelParam, new BeanResponse(HomeFeedLabelResponseModel.class), null, (byte) 0);
    }


    @URLBuilder.RequestConfig(name = "HALL_HOMEPAGE_FETCH_V2", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeContentParam extends ParamEntity {
        /**
         * direction and sync_key choose the paging anchor, count the page size, tagid the label
         * filter.
         */
        public int direction;
        public long sync_key;
        public int count;
        public int tagid;
    }

    @URLBuilder.RequestConfig(name = "HALL_HOMEPAGE_PAST_VIEW", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeRecentParam extends ParamEntity {

    }

    @URLBuilder.RequestConfig(name = "ACTIVITY_BANNER_LIST", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeBannerParam extends ParamEntity {
        int type;
    }

    @URLBuilder.RequestConfig(name = "HALL_HOMEPAGE_FETCH_LABEL", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeFeedLabelParam extends ParamEntity {

    }

}
