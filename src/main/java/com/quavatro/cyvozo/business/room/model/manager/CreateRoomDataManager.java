/*
 * Wraps the create-room and make-friend room HTTP calls. Each method fills a private ParamEntity
 * subclass, whose ApiEndpoint annotation picks the URL key and builder, and pairs it with an
 * ObjectResponse of the expected model class. It then hands both to HttpRequester as a GET or POST
 * and returns the resulting Observable, so callers subscribe to get the parsed response. No state
 * is kept between calls, all methods but requestPrediction are static, and only the prediction
 * path takes a callback parameter.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendChangeTypeModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.RandomEnterRoomModel;
import com.quavatro.cyvozo.business.room.entity.CreateRoomPredictionModel;
import com.quavatro.cyvozo.business.room.entity.ReqAudioTypeIntoduceTitleModel;
import com.quavatro.cyvozo.business.room.model.req.ReqCreateRoomPredictionParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class CreateRoomDataManager {
    private static final String TAG = CreateRoomDataManager.class.getSimpleName();
    private static CreateRoomDataManager instance = null;

    /**
     * Holds the single instance, which the JVM creates once, the first time getInstance reads this
     * holder class.
     */
    private static class SingletonHolder {
        private static final CreateRoomDataManager instance = new CreateRoomDataManager();
    }

    /**
     * The static instance field is only read in this method, so this returns the holder's instance
     * whenever that field is null.
     */
    public static CreateRoomDataManager getInstance() {
        if (instance == null) {
            return SingletonHolder.instance;
        }
        return instance;
    }

    /**
     * Passes a null callback, so the response reaches the caller only through the returned
     * Observable.
     */
    public Observable<ObjectResponse<CreateRoomPredictionModel>> requestPrediction() {
        return requestPredictionWithCallback(null);
    }

    /**
     * Package-private and static, so other classes in this package can supply their own callback
     * for the prediction POST.
     */
    static Observable<ObjectResponse<CreateRoomPredictionModel>> requestPredictionWithCallback
    (HttpCallback<ObjectResponse<CreateRoomPredictionModel>> callback) {
        ReqCreateRoomPredictionParam reqParam = new ReqCreateRoomPredictionParam();
        // Every prediction request is sent with type fixed at 1.
        reqParam.type = 1;
        ObjectResponse<CreateRoomPredictionModel> rsp = new ObjectResponse<CreateRoomPredictionModel>(CreateRoomPredictionModel.class);
        return HttpRequester.requestPost(reqParam, rsp, callback, (byte) 0);
    }

    //语音房选择类型后的远程取到活动公告
    public static Observable<ObjectResponse<ReqAudioTypeIntoduceTitleModel>> requestAudioTypeIntroduce() {
        // This param declares no fields, so the GET carries no values from this class; the result
        // is parsed as ReqAudioTypeIntoduceTitleModel.
        ReqAudioTypeIntoduceTitleParam param = new ReqAudioTypeIntoduceTitleParam();
        ObjectResponse<ReqAudioTypeIntoduceTitleModel> rsp = new ObjectResponse<ReqAudioTypeIntoduceTitleModel>(ReqAudioTypeIntoduceTitleModel.class);
        return HttpRequester.requestGet(param, rsp, null, (byte) 0);
    }

    //根据liveid获取直播间类别
    public static Observable<ObjectResponse<MakeFriendChangeTypeModel>> requestMakeFriendChangeType(String liveid) {
        ReqMakeFriendChangeTypeParam param = new ReqMakeFriendChangeTypeParam();
        // The live id is forwarded as given; nothing here checks it for null or empty.
        param.liveid = liveid;
        ObjectResponse<MakeFriendChangeTypeModel> rsp = new ObjectResponse<MakeFriendChangeTypeModel>(MakeFriendChangeTypeModel.class);
        return HttpRequester.requestGet(param, rsp, null, (byte) 0);
    }

    //发送类别对应的id
    public static Observable<ObjectResponse<BaseModel>> sendClassId(String classId, String liveid) {
        // Sends the chosen class id together with the live id it applies to, under
        // FRIEND_CLASS_SET.
        sendClassIdParam sendClassId = new sendClassIdParam();
        sendClassId.class_id = classId;
        sendClassId.liveid = liveid;

        // Parsed only as BaseModel, so the caller learns the outcome but gets no payload.
        ObjectResponse<BaseModel> sendClassIdInfo = new ObjectResponse<BaseModel>(BaseModel.class);
        return HttpRequester.requestPost(sendClassId, sendClassIdInfo, null, (byte) 0);
    }

    //随机进入直播间
    public static Observable<ObjectResponse<RandomEnterRoomModel>> randomEnterRoom(String classId) {
        // Posts the class id to FRIEND_RAND_REQ; cancelEnterRoom posts a class id to
        // FRIEND_RAND_CANCEL to leave that queue again.
        randomEnterRoomTitleParam param = new randomEnterRoomTitleParam();
        param.class_id = classId;
        ObjectResponse<RandomEnterRoomModel> rsp = new ObjectResponse<>(RandomEnterRoomModel.class);
        return HttpRequester.requestPost(param, rsp, null, (byte) 0);

    }

    //取消进入直播间排队
    public static Observable<ObjectResponse<BaseModel>> cancelEnterRoom(String classId) {
        reqCancelEnterRoomParam param = new reqCancelEnterRoomParam();
        param.class_id = classId;
        ObjectResponse<BaseModel> rsp = new ObjectResponse<>(BaseModel.class);
        return HttpRequester.requestPost(param, rsp, null, (byte) 0);
    }

    /**
     * The private parameter classes below map their public fields to request values, and each
     * annotation names the endpoint key, all using InkeURLBuilder.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_RAND_REQ", builder = InkeURLBuilder.class)
    private static class randomEnterRoomTitleParam extends ParamEntity {
        public String class_id;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_RAND_CANCEL", builder = InkeURLBuilder.class)
    private static class reqCancelEnterRoomParam extends ParamEntity {
        public String class_id;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "ROOM_ICON_NEW_LIST", builder = InkeURLBuilder.class)
    private static class ReqCreateRoomActionParam extends ParamEntity {
        public int bz_type;
        public int uid;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "ROOM_ICON_NEW_SELECT", builder = InkeURLBuilder.class)
    private static class ReqSelectRoomActionParam extends ParamEntity {
        public int act_id;//选择的活动ID
        public int uid;
    }

    //请求语音房选择类型后的活动公告
    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_ANNOUNCE", builder = InkeURLBuilder.class)
    private static class ReqAudioTypeIntoduceTitleParam extends ParamEntity {

    }

    //请求根据liveid获取直播间类别
    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_CLASS_GET", builder = InkeURLBuilder.class)
    private static class ReqMakeFriendChangeTypeParam extends ParamEntity {
        public String liveid;
    }

    //发送类别id参数
    @RequestAnnotations.ApiEndpoint(urlKey = "FRIEND_CLASS_SET", builder = InkeURLBuilder.class)
    private static class sendClassIdParam extends ParamEntity {
        /* 更换类别的id*/
        public String class_id;
        public String liveid;
    }
}
