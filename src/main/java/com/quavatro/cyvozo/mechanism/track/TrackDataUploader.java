package com.quavatro.cyvozo.mechanism.track;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.helper.BytesEncoder;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackListSerializer;
import com.quavatro.inke.base.track.TrackUploader;

import java.util.List;

import rx.functions.Action1;

/**
 * Sends a batch of track records as one encoded byte body in a single request.
 */
class TrackDataUploader implements TrackUploader {
    @Override
    public void upload(@NonNull @Size(min = 1) List<TrackData> dataList, @NonNull final Runnable onSuccess, @NonNull final Runnable onFail) {
        String bytesJson = TrackListSerializer.serialize(dataList);
        byte[] postBytes = BytesEncoder.encode(bytesJson.getBytes());
        // When encoding yields nothing, neither onSuccess nor onFail runs, so the caller never
        // hears back about this batch.
        if (postBytes == null || postBytes.length == 0) {
            return;
        }
        TrackDataUploadParams uploadParams = new TrackDataUploadParams();
        uploadParams.bytes = postBytes;

        // Only a reply whose isSuccess() holds runs onSuccess; a stream error goes to the
        // crash-report action and runs neither callback. Sent as a POST: the records travel in
        // the body (HttpRequests.send would make a GET of a BeanResponse, which carries no body).
        RequestSender.getInstance(AppContexts.getAppContext()).requestPost(uploadParams, new BeanResponse<>(BaseModel.class), null, (byte) 0).subscribe(new Action1<BeanResponse<BaseModel>>() {
            @Override
            public void call(BeanResponse<BaseModel> response) {
                if (response.isSuccess()) {
                    onSuccess.run();
                } else {
                    onFail.run();
                }
            }
        }, new CrashReportAction1("Json协议埋点系统数据上传"));
    }


    /**
     * Binds the upload to the CLIENT_LOG_UPLOAD config and builds its URL with TrackUrlBuilder.
     */
    @URLBuilder.RequestConfig(name = "CLIENT_LOG_UPLOAD", builder = TrackUrlBuilder.class)
    private static class TrackDataUploadParams extends ParamByteEntity {
    }

}
