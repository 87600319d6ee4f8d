/*
 * Unwraps the feed label response from HomeContentNetManager, emitting its data model. No
 * scheduler is set here, so the mapping runs on whatever thread the request emits on.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;
import com.quavatro.cyvozo.business.main.home.contract.HomeFeedLabelDataSource;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;
import rx.functions.Func1;

public class HomeFeedLabelDataSourceImpl implements HomeFeedLabelDataSource {

    public HomeFeedLabelDataSourceImpl(){

    }

    @Override
    public Observable<HomeFeedLabelResponseModel> loadFeedLabels(){
        return HomeContentNetManager.fetchFeedLabels().map(new Func1<BeanResponse<HomeFeedLabelResponseModel>, HomeFeedLabelResponseModel>() {
            @Override
            public HomeFeedLabelResponseModel call(BeanResponse<HomeFeedLabelResponseModel> rsp) {
                return convert(rsp);
            }

            public HomeFeedLabelResponseModel convert(BeanResponse<HomeFeedLabelResponseModel> rsp) {
                // A missing response or data model is emitted as a null value, not an error, so
                // subscribers must check for null.
                if (rsp == null || rsp.getData() == null) {
                    return null;
                }
                return rsp.getData();
            }
        });
    }
}
