/*
 * Uploads a short-video file to a CDN as an RxJava Observable. uploadFile copies the entity's
 * local path onto its address entity. uploadToCdn then builds a request from that address's URL,
 * method, headers and file and hands it to UploadWorker. Nothing runs until the returned
 * Observable is subscribed.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.manager;

import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressEntity;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadCallback;
import com.quavatro.cyvozo.network.upload.UploadWorker;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.io.File;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.functions.Func1;

public final class CdnUploader {
    private CdnUploader() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, when getInstance first loads
     * UploadManagerHolder.
     */
    public static CdnUploader getInstance() {
        return UploadManagerHolder.INSTANCE;
    }

    public Observable<UploadResponse> uploadFile(final UploadCallback uiProgressRequestListener, ShortVideoUploadFileEntity model) {
        return Observable.just(model).map(new Func1<ShortVideoUploadFileEntity, UploadAddressEntity>() {
            @Override
            public UploadAddressEntity call(ShortVideoUploadFileEntity shortVideoUploadFileEntity) {
                // Mutates the shared address entity so that the file uploaded is always the
                // entity's filePath. A null uploadAddressEntity throws here, and Rx reports it
                // through onError.
                shortVideoUploadFileEntity.uploadAddressEntity.fileLocalPath = shortVideoUploadFileEntity.filePath;
                return shortVideoUploadFileEntity.uploadAddressEntity;
            }
        }).flatMap(new Func1<UploadAddressEntity, Observable<? extends UploadResponse>>() {
            @Override
            public Observable<? extends UploadResponse> call(UploadAddressEntity uploadAddressEntity) {
                Logger.infoRecord(true, "UploadManager->uploadCDNTask() %s", new Object[]{uploadAddressEntity});
                return CdnUploader.uploadToCdn(uploadAddressEntity, uiProgressRequestListener);
            }
        });
    }

    static Observable<UploadResponse> uploadToCdn(UploadAddressEntity model, final UploadCallback uiProgressRequestListener) {
        return Observable.just(model).concatMap(new Func1<UploadAddressEntity, Observable<UploadResponse>>() {
            @Override
            public Observable<UploadResponse> call(UploadAddressEntity uploadAddressEntity) {
                ReqUploadParam param = new ReqUploadParam(uploadAddressEntity.url, new File(uploadAddressEntity.fileLocalPath));
                param.method = uploadAddressEntity.method;
                // The request gets its own copy of the header map. A null headers or map throws
                // here and ends the stream with onError.
                param.headers(new LinkedHashMap(uploadAddressEntity.headers.map));
                return UploadWorker.upload(uiProgressRequestListener, param);
            }
        });
    }

    private static class UploadManagerHolder {
        private static final CdnUploader INSTANCE = new CdnUploader();

        private UploadManagerHolder() {
        }
    }
}
