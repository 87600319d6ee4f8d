/*
 * Turns the two ticker requests of HomeHallNetManager into streams of ticker lists. Each method
 * keeps a response only when it is non-null, successful, has data and holds a non-null list, then
 * maps the response to that inner list. A dropped response makes the stream emit no list for it
 * rather than an empty one, so subscribers must not wait on an emission. The first method reads
 * the list from the ticker field; the tab variant reads it from the data field.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.room.entity.live.LiveTickerListModel;
import com.quavatro.cyvozo.business.room.entity.live.TabsTickerListModel;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

public class TickerSourceImpl implements TickerModel2 {
    /**
     * 获取公告的数据
     */
    @Override
    public Observable<ArrayList<TickerModel>> getTickers() {
        return HomeHallNetManager.requestLiveTicker(null)
                .filter(new Func1<ObjectResponse<LiveTickerListModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<LiveTickerListModel> rsp) {
                        return rsp != null && rsp.success
                                && rsp.getData() != null
                                && rsp.getData().ticker != null;
                    }
                })
                .map(new Func1<ObjectResponse<LiveTickerListModel>, ArrayList<TickerModel>>() {
                    @Override
                    public ArrayList<TickerModel> call(ObjectResponse<LiveTickerListModel> rsp) {
                        return rsp.getData().ticker;
                    }
                });
    }

    @Override
    public Observable<ArrayList<TickerModel>> getTickers(String tab_key) {
        return HomeHallNetManager.requestTabsTicker(tab_key, null)
                .filter(new Func1<ObjectResponse<TabsTickerListModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<TabsTickerListModel> rsp) {
                        return rsp != null && rsp.success
                                && rsp.getData() != null
                                && rsp.getData().data != null;
                    }
                })
                .map(new Func1<ObjectResponse<TabsTickerListModel>, ArrayList<TickerModel>>() {
                    @Override
                    public ArrayList<TickerModel> call(ObjectResponse<TabsTickerListModel> rsp) {
                        return rsp.getData().data;
                    }
                });
    }
}
