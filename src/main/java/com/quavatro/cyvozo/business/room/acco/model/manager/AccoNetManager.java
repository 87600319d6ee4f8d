/*
 * Builds the two acco HTTP requests, fetching a list page and uploading track ids, and passes each
 * to HttpRequests.send, which returns an Observable of a typed BeanResponse. Each request is
 * described by a private ParamEntity subclass whose RequestConfig annotation names the endpoint,
 * marks it cacheable and selects InkeDefaultURLBuilder. The methods are package-private and are
 * reached through AccoRequestManager.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class AccoNetManager {

    static Observable<BeanResponse<AccoListModel>> requestAccoList(int type, String pgKey, int pageSize) {
        GetAccoRequestParam param = new GetAccoRequestParam(type, pgKey, pageSize);
        BeanResponse<AccoListModel> rspInkeDefault = new BeanResponse<AccoListModel>(AccoListModel.class);
        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    static Observable<BeanResponse<BaseModel>> uploadAccoTracks(int optype, int[] trackIds) {
        UploadAccoRequestParam param = new UploadAccoRequestParam(optype, trackIds);
        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);
        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }

    @URLBuilder.RequestConfig(
            name = "LIVE_GET_MUSIC",
            cacheable = true,
            builder = InkeDefaultURLBuilder.class
    )
    private static class GetAccoRequestParam extends ParamEntity {
        /**
         * Holds the request values: list type, page key (null for the first page when
         * AccoListPresenter asks) and page size.
         */
        int type;
        String pg_key;
        int limit;

        public GetAccoRequestParam(int type, String pgKey, int limit) {
            this.type = type;
            this.pg_key = pgKey;
            this.limit = limit;
        }
    }

    @URLBuilder.RequestConfig(
            name = "LIVE_UPLOAD_MUSIC",
            cacheable = true,
            builder = InkeDefaultURLBuilder.class
    )
    private static class UploadAccoRequestParam extends ParamEntity {
        /**
         * AccoRequestManager passes optype 1 when uploading a single default track.
         */
        int optype;
        int[] track_ids;

        public UploadAccoRequestParam(int optype, int[] track_ids) {
            this.optype = optype;
            this.track_ids = track_ids;
        }
    }

}
