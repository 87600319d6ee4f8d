package com.cyvozo.gift.spine.model.download.callback;

/**
 * The end of a gift resource download: onResult when the resource is on disk, onDownFail when it
 * could not be fetched or checked.
 */
public interface DownloadCallback {
    void onResult();

    void onDownFail();
}
