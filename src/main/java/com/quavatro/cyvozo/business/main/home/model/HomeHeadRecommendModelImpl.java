/*
 * Loads the head recommendation block. fetchHeadRecommend builds a request from the caller's
 * count, tag id and needtag flag, and loadHeadRecommend moves the response to an io thread and
 * unwraps it. A missing response, data model or lives list yields a null value instead of an
 * error, so any non-null result always has a non-null lives list.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeHeadRecommendResultModel;
import com.quavatro.cyvozo.business.main.home.contract.HomeHeadRecommendDataSource;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeHeadRecommendModelImpl implements HomeHeadRecommendDataSource {

    @Override
    public Observable<HomeHeadRecommendResultModel> loadHeadRecommend(int count,int tagid,int needtag) {
        return fetchHeadRecommend(count, tagid, needtag)
                .observeOn(Schedulers.io())
                .map(new Func1<BeanResponse<HomeHeadRecommendResultModel>, HomeHeadRecommendResultModel>() {
                    @Override
                    public HomeHeadRecommendResultModel call(BeanResponse<HomeHeadRecommendResultModel> rsp) {
                        return extractResult(rsp);
                    }

                    public HomeHeadRecommendResultModel extractResult(BeanResponse<HomeHeadRecommendResultModel> rsp) {
                        if (rsp == null || rsp.getData() == null || rsp.getData().lives == null) {
                            return null;
                        }
                        return rsp.getData();
                    }
                });
    }

    /**
     * Returns the raw wrapped response; loadHeadRecommend adds the io hop and unwrapping on top.
     */
    public static Observable<BeanResponse<HomeHeadRecommendResultModel>> fetchHeadRecommend(int count,int tagid,int needtag) {
        HomeHeadRecommendParam homeContentParam = new HomeHeadRecommendParam();
        homeContentParam.count = count;
        homeContentParam.tagid = tagid;
        homeContentParam.needtag = needtag;
        return HttpRequests.send(homeContentParam, new BeanResponse(HomeHeadRecommendResultModel.class), null, (byte) 0);
    }

    /**
     * Each call gets its own parameter object carrying count, needtag and tagid.
     */
    @URLBuilder.RequestConfig(name = "HALL_HOMEPAGE_ROOM_ALL", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class HomeHeadRecommendParam extends ParamEntity {
        public int count;
        public int needtag;
        public int tagid;
    }
}
