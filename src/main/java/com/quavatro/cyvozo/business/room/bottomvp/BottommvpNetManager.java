/*
 * Requests one page of a live room's contributor list from the server as an RxJava Observable. It
 * packs uid, live id, start offset and page size into an annotated parameter entity and uses an
 * object response typed to ContributorItemModel.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import com.quavatro.cyvozo.business.room.bottomvp.entity.ContributorItemModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.annotation.ApiEndpoint;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class BottommvpNetManager {
    public static Observable<ObjectResponse<ContributorItemModel>> requestContributors(int uid, String liveid, int start, int count) {
        // The fields are private to the nested class, but Java's nested-access rules let the
        // enclosing class assign them directly.
        ContributorParam param = new ContributorParam();
        param.uid = uid;
        param.liveid = liveid;
        param.start = start;
        param.count = count;
        ObjectResponse<ContributorItemModel> response = new ObjectResponse<>(ContributorItemModel.class);
        return HttpRequester.request(param, response, null, (byte) 0);
    }

    @ApiEndpoint(urlKey = "BILL_BOARD_LIVE_GET", builder = InkeDefaultURLBuilder.class)
    public static class ContributorParam extends ParamEntity {
        private int uid, start, count;
        private String liveid;

    }
}
