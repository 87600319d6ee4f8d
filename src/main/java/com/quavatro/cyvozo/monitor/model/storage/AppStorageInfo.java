/*
 * Describes one directory or file and the sizes of the files in it. toString prints each file's
 * size converted by FileSizeUtils using sizeType, next to a human-readable form.
 */
package com.quavatro.cyvozo.monitor.model.storage;

import com.quavatro.cyvozo.monitor.utils.FileSizeUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class AppStorageInfo implements Serializable {

    public String dirOrFileName;

    /**
     * StorageModel adds these values together for its user total.
     */
    public double dirOrFileSize;

    public HashMap<String, Long> fileList;

    public int sizeType;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A null fileList yields an empty string; entries come out in HashMap order, which is
        // unspecified.
        if (fileList != null) {
            Iterator<String> iterator = fileList.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                long value = fileList.get(key);
                double _fileSizeValue = FileSizeUtils.formatFileSize(value, sizeType);
                String _fileSize = FileSizeUtils.formatFileSize(value);
                builder.append("\t").append(key).append("\t")
                        .append(_fileSizeValue).append("\t")
                        .append(_fileSize).append("\n");
            }
        }

        return builder.toString();
    }

}
