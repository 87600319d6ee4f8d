/*
 * Rx function that uploads one address entity through CdnUploader.uploadToCdn and passes
 * progressListener along.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.manager;

import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressEntity;
import com.quavatro.cyvozo.network.http.response.UploadResponse;
import com.quavatro.cyvozo.network.upload.UploadCallback;

import rx.Observable;
import rx.functions.Func1;

class CdnUploadFunction implements Func1<UploadAddressEntity, Observable<? extends UploadResponse>> {
    /**
     * Package-private and not set in this class. If no code assigns it before call runs, null is
     * passed on as the listener.
     */
    UploadCallback progressListener;

    @Override
    public Observable<? extends UploadResponse> call(UploadAddressEntity uploadAddressEntity) {
        return CdnUploader.uploadToCdn(uploadAddressEntity, this.progressListener);
    }
}
