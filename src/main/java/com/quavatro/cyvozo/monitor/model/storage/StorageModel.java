/*
 * Combines the phone-wide storage info with per-directory entries into one report. It prints the
 * phone section, then a user total summed from the entries, then each entry's file listing.
 */
package com.quavatro.cyvozo.monitor.model.storage;

import com.quavatro.cyvozo.monitor.utils.FileSizeUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class StorageModel implements Serializable {

    public PhoneStorageInfo phoneStorageInfo;

    public ArrayList<AppStorageInfo> appStorageInfos;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // phoneStorageInfo must be set; its sizeType also labels the detail section below.
        builder.append(phoneStorageInfo.toString());
        if (appStorageInfos != null) {
            long total = 0;
            for (AppStorageInfo storageInfo : appStorageInfos) {
                // The compound += narrows each running sum to long, so fractions drop at every
                // step: sizes 1.6 and 2.7 give 1, then 3.
                total += storageInfo.dirOrFileSize;
            }

            total = FileSizeUtils.getBytesTotal(total, phoneStorageInfo.sizeType);
            builder.append("User Total: ").append(FileSizeUtils.formatFileSize(total)).append("\n");
        }

        if (appStorageInfos != null) {
            builder.append("Storage Detail (Unit is " + FileSizeUtils.getUnitByType(phoneStorageInfo.sizeType) + ")\n");
            builder.append("\tDirName").append("\t").append("DirSize").append("\t").append("Desc").append("\n");
            for (AppStorageInfo storageInfo : appStorageInfos) {
                builder.append(storageInfo.toString());
            }
        }

        return builder.toString();
    }
}
