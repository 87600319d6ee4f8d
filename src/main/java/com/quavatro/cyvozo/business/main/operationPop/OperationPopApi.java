/*
 * Static entry points for the two popup requests: fetching the current popup configuration and
 * reporting that a popup was clicked. Each method builds its request parameter object and passes
 * it to HttpRequester with a response parser for the expected type. It returns the resulting
 * Observable and passes the callback through unchanged.
 */
package com.quavatro.cyvozo.business.main.operationPop;

import com.quavatro.cyvozo.business.main.operationPop.entity.OperationPopModel;
import com.quavatro.cyvozo.business.main.operationPop.parser.JsonObjectParser;
import com.quavatro.cyvozo.business.main.operationPop.req.ReqOperationPopupsClickedParam;
import com.quavatro.cyvozo.business.main.operationPop.req.ReqOperationPopupsParam;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 运营位请求API
 */

public class OperationPopApi {


    private static final String TAG =OperationPopApi.class.getSimpleName();

    public static Observable<JsonObjectParser<OperationPopModel>> fetchOperationPopups(HttpCallback<JsonObjectParser<OperationPopModel>> callback){
        ReqOperationPopupsParam param = new ReqOperationPopupsParam();
        // The response is parsed into a JsonObjectParser wrapping OperationPopModel; the trailing
        // byte argument is zero for both requests.
        return HttpRequester.request(param, new JsonObjectParser<>(OperationPopModel.class), callback, (byte) 0);
    }


    public static Observable<ObjectResponse<BaseModel>> reportPopupClicked(String popup_id, HttpCallback<ObjectResponse<BaseModel>> callback){
        ReqOperationPopupsClickedParam param = new ReqOperationPopupsClickedParam();
        // The clicked popup's id is the only field set on the report request.
        param.popup_id = popup_id;
        return HttpRequester.request(param, new ObjectResponse<>(BaseModel.class), callback, (byte) 0);
    }



}
