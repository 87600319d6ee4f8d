/*
 * Remembers which push task ids have been handled by keeping one empty marker file per id in an
 * internal-storage directory. isTaskHandled hashes the id into a file name and treats an existing
 * file as already handled. For a new id it creates the file, so the first call for an id returns
 * false and later calls return true while the file remains.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.digest.ByteEncoder;
import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 已完成推送任务记录
 */

public class PushTaskStore {

    public static final Storage taskStore = Storage.newBuilder("push.taskid")
            .baseDir(Storage.internalDir)
            .build();

    private static void removeTaskFile(@NonNull String taskId) {
        // The id is hashed, so any id text maps to a name built only from its digest bytes.
        String fileName = hashTaskId(taskId);
        File taskFile = taskStore.getFile(fileName);
        try {
            // Creating the empty file is what marks the task handled. If creation fails, the error
            // is only printed and the same id counts as new again next time.
            FileIO.createFile(taskFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static String hashTaskId(@NonNull String taskId) {
        // 对taskId计算hash值
        MessageDigest sha = HashUtils.getDigest();
        byte[] bytes = sha.digest(taskId.getBytes());
        return ByteEncoder.encode(bytes);
    }

    /**
     * 是否已处理过这个push
     * 如果是新的，那么 taskId 就会被记录到文件存储中
     *
     * @param taskId 推送消息唯一 id
     * @return 是否已处理过这个push
     */
    static boolean isTaskHandled(@NonNull String taskId) {
        boolean handled = false;
        // An empty id is never recorded and always reports unhandled, so such pushes are never
        // deduplicated.
        if (!StringUtils.isEmpty((CharSequence) taskId)) { //taskId为空时，直接返回false
            handled = taskStore.getFile(hashTaskId(taskId)).exists(); //存储不存在，说明未处理过此推送
            if (!handled) {
                // 记录此推送
                removeTaskFile(taskId);
            }
        }
        return handled;
    }
}
