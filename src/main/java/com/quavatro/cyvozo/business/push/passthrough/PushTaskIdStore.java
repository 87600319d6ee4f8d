/*
 * Remembers push task ids on disk as marker files in the push.taskid cache, each named by a Base64
 * digest of its id.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.codec.Base64Encoder;
import com.quavatro.cyvozo.base.utils.codec.DigestUtils;
import com.quavatro.cyvozo.base.utils.file.FileUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.storage.DiskCache;

import java.io.IOException;

/**
 *  推送任务 ID 存储 管理器
 */

public class PushTaskIdStore {
    public static final DiskCache taskIdCache = DiskCache.builder("push.taskid")
            .setDirProvider(DiskCache.filesDirProvider)
            .build();

    private static void removeTaskFile(@NonNull String taskId) {
        String key = hashTaskId(taskId);
        try {
            // Creates the marker file; an IOException is printed and ignored, which leaves the id
            // unrecorded, so a later check finds it new again.
            FileUtils.createFile(taskIdCache.getFile(key));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @NonNull
    private static String hashTaskId(@NonNull String taskId) {
        // The id is turned into bytes with the platform default charset before digesting.
        return Base64Encoder.encode(DigestUtils.getDigest().digest(taskId.getBytes()));
    }

    static boolean hasTask(@NonNull String taskId) {
        if (StringUtils.isEmpty((CharSequence) taskId)) {
            //只筛选有 taskId 的推送消息
            return false;
        }
        String key = hashTaskId(taskId);
        // Checks and records in one call: a false result also creates the marker, so the next call
        // with the same id returns true.
        boolean exists = taskIdCache.getFile(key).exists();
        if (!exists) {
            removeTaskFile(taskId);
        }
        return exists;
    }


}
