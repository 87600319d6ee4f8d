package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.main.entity.RecommandPosModel;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.room.entity.live.FollowPickEntranceModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

/**
 * In the shown implementation, loaders report through ResultCallback and use code -1 when data is
 * missing or the request fails (the record loaders report a failed request as onFailure).
 */
public interface HomeFollowModel {
    InKeH5DialogParams buildOperationParams(OperationDetailModel operationDetailModel);

    void loadFollowPick(ResultCallback<FollowPickEntranceModel> listener);

    void loadHomePage(Integer[] showndUids, ResultCallback<HomePageResultModel> listener);

    void loadHomePageDelta(boolean isNew, Integer[] deletedUids, ResultCallback<HomePageResultModel> listener);

    void loadLiveRecords(int start, int count, ResultCallback<LiveRecordListModel> listener);

    /**
     * The parameter order is id, start, count, type.
     */
    void loadLiveRecordsByType(int id, int start, int count, int type, ResultCallback<LiveRecordListModel> listener);

    void loadRecommendPos(ResultCallback<RecommandPosModel> listener);
}
