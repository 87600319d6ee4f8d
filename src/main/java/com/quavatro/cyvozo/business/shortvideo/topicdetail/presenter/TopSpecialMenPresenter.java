/*
 * Loads a topic's ranking list and forwards it to a ResultCallback. The one-argument overload asks
 * for a page size of 100; the response's rank_list goes to onSuccess, and failures pass their code
 * and message to onError. When the response carries no data, neither callback is invoked. Each
 * call subscribes the returned observable with a DefaultSubscriber and keeps no subscription, so a
 * request cannot be cancelled from here.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter;

import com.quavatro.cyvozo.business.shortvideo.callback.ResultCallback;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.api.TopSpecialMenApi;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.api.TopSpecialMenApiImpl;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class TopSpecialMenPresenter {
    private TopSpecialMenApi topSpecialMenRepository;
    private ResultCallback view;

    public TopSpecialMenPresenter(ResultCallback view) {
        this.topSpecialMenRepository = new TopSpecialMenApiImpl();
        this.view = view;
    }


    public void loadTopSpecialMen(String topic_id) {
        // 100 is the page size used when the caller does not choose one.
        loadTopSpecialMen(topic_id, 100);
    }

    public void loadTopSpecialMen(String topic_id, int pagesize) {

        topSpecialMenRepository.requestTopSpecialMen(topic_id, pagesize, new HttpCallback<ObjectResponse<TopSpecialMenEntity>>() {
            @Override
            public void onSuccess(ObjectResponse<TopSpecialMenEntity> topSpecialMenEntityObjectResponse) {
                TopSpecialMenEntity menEntity = topSpecialMenEntityObjectResponse.getData();
                if (menEntity != null) {
                    view.onSuccess(menEntity.rank_list);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                view.onError(code, msg);
            }
        }).subscribe(new DefaultSubscriber("TopSpecialMenPresenter_refreshTopSpecialMen()"));
    }
}
