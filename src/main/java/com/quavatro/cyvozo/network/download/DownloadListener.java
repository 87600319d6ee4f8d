package com.quavatro.cyvozo.network.download;

/**
 * The DownloadCallback of DownloadManager2 under the name the update service uses.
 */
public abstract class DownloadListener extends DownloadCallback {
}
