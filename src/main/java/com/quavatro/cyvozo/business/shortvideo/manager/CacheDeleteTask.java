/*
 * Runnable that deletes its path field through StoragePaths; a null or empty path makes run do
 * nothing.
 */
package com.quavatro.cyvozo.business.shortvideo.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.storage.StoragePaths;

class CacheDeleteTask implements Runnable {
    String path;

    @Override
    public void run() {
        if (!TextUtils.isEmpty(path)) {
            StoragePaths.deletePath(path);
        }
    }
}
