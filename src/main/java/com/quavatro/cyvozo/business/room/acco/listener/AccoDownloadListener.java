package com.quavatro.cyvozo.business.room.acco.listener;

/**
 * Hears the download of one accompaniment track. The download jobs report through the onDownload*
 * methods and the download holders through the short ones; both carry the track id.
 */
public interface AccoDownloadListener {

    void onDownloadStart(int songId);

    void onDownloadProgress(int songId, int progress);

    void onDownloadError(int songId, int errCode, String errMsg, int progress);

    void onDownloadComplete(int songId);

    default void onStart(int songId) {
        onDownloadStart(songId);
    }

    default void onProgress(int songId, int progress) {
        onDownloadProgress(songId, progress);
    }

    default void onError(int songId, int errCode, String errMsg, int progress) {
        onDownloadError(songId, errCode, errMsg, progress);
    }

    default void onComplete(int songId) {
        onDownloadComplete(songId);
    }
}
