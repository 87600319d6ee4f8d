/*
 * Fetches the feed info of a recorded live room by its live id, returning an Observable that emits
 * the response parsed into RecordFeedInfoResultModel.
 */
package com.quavatro.cyvozo.business.room.feed;

import com.quavatro.cyvozo.business.room.entity.RecordFeedInfoResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class RecordFeedInfoApi {

    public static Observable<ObjectResponse<RecordFeedInfoResultModel>> fetchRecordFeedInfo(String liveid)
    {
        ReqGetRecordFeedInfoParam params = new ReqGetRecordFeedInfoParam();
        params.liveid = liveid;
        // The request URL is resolved from the ApiEndpoint annotation on the parameter class.
        return HttpRequester.request(params, new ObjectResponse(RecordFeedInfoResultModel.class), null, (byte) 0);
    }

}
