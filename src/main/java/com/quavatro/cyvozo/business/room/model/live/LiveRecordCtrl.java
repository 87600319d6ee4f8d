/*
 * Wraps the live-record HTTP endpoints as static calls. Each public method fills a private
 * ParamEntity subclass, builds an ObjectResponse bound to the expected model class, and passes
 * both, with the caller's callback, to HttpRequester. The Observable it gets back is returned to
 * the caller. joinRecord and deleteRecord go through post and the other requests through get. The
 * class holds no state, so the methods are independent and need no call order.
 */
package com.quavatro.cyvozo.business.room.model.live;

import com.quavatro.cyvozo.business.room.entity.live.JoinRecordResult;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordUsersModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordViewedNumber;
import com.quavatro.cyvozo.business.user.entity.UserLiveRecordNumber;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LiveRecordCtrl {

    /**
     * The annotation on each parameter class supplies the urlKey and URL builder, so the method
     * bodies never name an endpoint. Changing a urlKey redirects every call that uses that class.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "RECORD_INFO", builder = InkeDefaultURLBuilder.class)
    private static class RecordInfoRequestParam extends ParamEntity {
        public String id;
    }

    /**
     * Fetches one record's info by its string id. The result is parsed as a LiveRecordListModel,
     * the same type that getRecordList and getRecordCircle return.
     */
    public static Observable<ObjectResponse<LiveRecordListModel>> getRecordInfo(HttpCallback<ObjectResponse<LiveRecordListModel>> handler, String strId) {
        RecordInfoRequestParam param = new RecordInfoRequestParam();
        param.id = strId;
        // The model class is passed explicitly because generic type arguments are erased at
        // runtime, so ObjectResponse cannot find the target class by itself.
        ObjectResponse<LiveRecordListModel> rspInkeDefault = new ObjectResponse<>(LiveRecordListModel.class);
        // The trailing (byte) 0 is passed unchanged by every method in this class.
        return HttpRequester.get(param, rspInkeDefault, handler, (byte) 0);
    }


    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_JOIN")
    private static class JoinRecordRequestParam extends ParamEntity {
        public String id;
    }

    /**
     * Posts a join for the record with this id and parses the reply into JoinRecordResult.
     */
    public static Observable<ObjectResponse<JoinRecordResult>> joinRecord(HttpCallback<ObjectResponse<JoinRecordResult>> object, String strId) {
        JoinRecordRequestParam param = new JoinRecordRequestParam();
        param.id = strId;
        ObjectResponse<JoinRecordResult> rspInkeDefault = new ObjectResponse<>(JoinRecordResult.class);
        return HttpRequester.post(param, rspInkeDefault, object, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_DELETE")
    private static class DeleteRecordRequestParam extends ParamEntity {
        public String id;
    }

    /**
     * Posts a delete for the record id. Only a BaseModel is expected back, not record data.
     */
    public static Observable<ObjectResponse<BaseModel>> deleteRecord(HttpCallback<ObjectResponse<BaseModel>> object, String strId) {
        DeleteRecordRequestParam param = new DeleteRecordRequestParam();
        param.id = strId;
        ObjectResponse<BaseModel> rspInkeDefault = new ObjectResponse<>(BaseModel.class);
        return HttpRequester.post(param, rspInkeDefault, object, (byte) 0);
    }


    /**
     * These fields are all ints, unlike the String ids used by the other record requests.
     */
    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_LIST")
    private static class GetRecordListRequestParam extends ParamEntity {
        public int id;
        public int type;
        public int start;
        public int count;
    }

    /**
     * The caller's names differ from the field names: user_id is stored in id and index in type.
     * For example, getRecordList(cb, 42, 1, 0, 20) sets id=42, type=1, start=0 and count=20.
     */
    public static Observable<ObjectResponse<LiveRecordListModel>> getRecordList(HttpCallback<ObjectResponse<LiveRecordListModel>> listener, int user_id, int index, int start, int count) {
        GetRecordListRequestParam param = new GetRecordListRequestParam();
        param.id = user_id;
        param.type = index;
        param.start = start;
        param.count = count;
        ObjectResponse<LiveRecordListModel> rspInkeDefault = new ObjectResponse<>(LiveRecordListModel.class);
        return HttpRequester.get(param, rspInkeDefault, listener, (byte) 0);
    }

    /**
     * The caller supplies only the paging window; no user or record id is set.
     */
    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_CIRCLE")
    private static class GetRecordCircleRequestParam extends ParamEntity {
        /**
         * Initialised to 1 and never reassigned, so every circle request carries multiaddr=1.
         */
        public int multiaddr = 1;
        public int start;
        public int count;
    }

    /**
     * Pages through the circle list using start and count and returns the same list model as
     * getRecordList.
     */
    public static Observable<ObjectResponse<LiveRecordListModel>> getRecordCircle(HttpCallback<ObjectResponse<LiveRecordListModel>> listener, int start, int count) {
        GetRecordCircleRequestParam param = new GetRecordCircleRequestParam();
        param.start = start;
        param.count = count;
        ObjectResponse<LiveRecordListModel> rspInkeDefault = new ObjectResponse<>(LiveRecordListModel.class);
        return HttpRequester.get(param, rspInkeDefault, listener, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_USERS")
    private static class GetRecordUsersRequestParam extends ParamEntity {
        public String id;

    }

    /**
     * Fetches the users linked to a record id as a LiveRecordUsersModel.
     */
    public static Observable<ObjectResponse<LiveRecordUsersModel>> getRecordUsers(HttpCallback<ObjectResponse<LiveRecordUsersModel>> listener, String strId) {
        GetRecordUsersRequestParam param = new GetRecordUsersRequestParam();
        param.id = strId;
        ObjectResponse<LiveRecordUsersModel> rspInkeDefault = new ObjectResponse<>(LiveRecordUsersModel.class);
        return HttpRequester.get(param, rspInkeDefault, listener, (byte) 0);
    }

    /**
     * Issues the same request as getRecordUsers, with null passed as the callback.
     */
    public static Observable<ObjectResponse<LiveRecordUsersModel>> fetchRecordUsers(String strId) {
        return getRecordUsers(null, strId);
    }

    /**
     * The id field is an int here, whereas getRecordViewedNumber sends a String id.
     */
    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_NUMBER")
    private static class RecordNumberRequest extends ParamEntity {
        public int id;
    }

    /**
     * Requests a count for the given numeric id, parsed into UserLiveRecordNumber.
     */
    public static Observable<ObjectResponse<UserLiveRecordNumber>> getRecordNumber(HttpCallback<ObjectResponse<UserLiveRecordNumber>> listener, int iId) {
        RecordNumberRequest param = new RecordNumberRequest();
        param.id = iId;
        ObjectResponse<UserLiveRecordNumber> rspInkeDefault = new ObjectResponse<>(UserLiveRecordNumber.class);
        return HttpRequester.get(param, rspInkeDefault, listener, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_VIEWED_NUMBER")
    private static class RecordViewedNoRequest extends ParamEntity {
        public String id;
    }

    /**
     * Requests the viewed count for a record id, parsed into LiveRecordViewedNumber.
     */
    public static Observable<ObjectResponse<LiveRecordViewedNumber>> getRecordViewedNumber(HttpCallback<ObjectResponse<LiveRecordViewedNumber>> listener, String strId) {
        RecordViewedNoRequest param = new RecordViewedNoRequest();
        param.id = strId;
        ObjectResponse<LiveRecordViewedNumber> rspInkeDefault = new ObjectResponse<>(LiveRecordViewedNumber.class);
        return HttpRequester.get(param, rspInkeDefault, listener, (byte) 0);
    }

}
