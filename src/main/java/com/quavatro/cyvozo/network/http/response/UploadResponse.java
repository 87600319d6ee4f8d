/*
 * Response type for uploads that carries the ReqUploadParam of its request, which getParamEntity
 * and both getters return.
 */
package com.quavatro.cyvozo.network.http.response;

import android.util.Log;

import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import org.json.JSONObject;

public class UploadResponse extends JsonResponse {

    private ReqUploadParam uploadParam;

    @Override
    public Object getParamEntity() { // 上传使用特定类
        return getUploadParams();
    }

    public ReqUploadParam getUploadParam() {
        return uploadParam;
    }

    public void setUploadParam(ReqUploadParam uploadParam) {
        this.uploadParam = uploadParam;
    }

    @Override
    public boolean parseResult(String result, JSONObject jSONObject) {
        Log.d("IKNetwork", "result: " + result + " jsonObject: " + jSONObject);
        if (result != null) return true;
        return false;
    }


    /**
     * Returns false for every input. A body that parses as JSON therefore leaves success false and
     * parseResult is skipped; only a non-JSON body gets success through BaseResponse's catch.
     */
    @Override
    public boolean checkSuccess(JSONObject jsonObject) {
        return false;
    }

    public ReqUploadParam getUploadParams() {
        return uploadParam;
    }
}
