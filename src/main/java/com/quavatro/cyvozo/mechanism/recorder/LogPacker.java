/*
 * Gathers on-device log files from three folders and adds them to a given zip file. packLogs calls
 * getLogFiles, which calls collectLogFiles. collectLogFiles first writes a base64 copy of each
 * behavior log into a Tmp folder, then lists Tmp, the "inkesdk" folder on external storage and the
 * NetworkDiagnose folder, in that order. Only the top level of each folder is listed, so
 * subfolders are passed on as plain File entries. A missing folder, or a listing that returns
 * null, is skipped.
 */
package com.quavatro.cyvozo.mechanism.recorder;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.common.helper.ZipUtils;
import com.quavatro.cyvozo.monitor.model.MonitorConstants;
import com.quavatro.cyvozo.monitor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LogPacker {

    /**
     * Returns the File produced by ZipUtils.appendToZip, passing true as its third argument. If no
     * logs were found, the file list is empty.
     */
    static File packLogs(@NonNull File zippedLog) {
        return ZipUtils.appendToZip(zippedLog, getLogFiles(), true);
    }

    /**
     * Wraps the single list in an outer list and flattens it, so the result holds the same files
     * in the same order.
     */
    private static Iterable<File> getLogFiles() {
        return IterableOps.flatten(Collections.singletonList(collectLogFiles()));
    }

    private static Iterable<File> collectLogFiles() {
        File mountRoot = Environment.getExternalStorageDirectory();
        File sdkRoot = new File(mountRoot, "inkesdk");
        String behaviorLogPath = MonitorConstants.getInnerFilesPath() + "/MonitorLog/BehaviorLog";
        String tmpPath = MonitorConstants.getInnerFilesPath() + "/MonitorLog/Tmp";
        String networkDiagnosePath = MonitorConstants.getInnerFilesPath() + "/IKMonitor/NetworkDiagnose";
        File behaviorLogFile = new File(behaviorLogPath);
        File behaviorTmpFile = new File(tmpPath);
        File networkDiagnoseFile = new File(networkDiagnosePath);
        // mkdir creates only the last folder level, so the Tmp folder is made only when its parent
        // folder already exists.
        if (!behaviorTmpFile.exists()) {
            behaviorTmpFile.mkdir();
        }
        List<File> logFiles = new ArrayList<>();

        if (behaviorLogFile.exists() && behaviorLogFile.isDirectory()) {
            File[] files = behaviorLogFile.listFiles();
            if (files != null) {
                // behavior logs are base64-encoded into the tmp folder before packing
                for (File file : files) {
                    String path = file.getAbsolutePath();
                    FileUtils.base64File(path, tmpPath + "/" + file.getName());
                }
            }

            // Tmp is listed only when the BehaviorLog folder exists. The listing covers everything
            // in Tmp, not just the files encoded in this call.
            if (behaviorTmpFile.exists() && behaviorTmpFile.isDirectory()) {
                File[] tmpFiles = behaviorTmpFile.listFiles();
                if (tmpFiles != null) {
                    logFiles.addAll(Arrays.asList(tmpFiles));
                }
            }
        }

        if (sdkRoot.exists() && sdkRoot.isDirectory()) {
            File[] sdkFiles = sdkRoot.listFiles();
            if (sdkFiles != null) {
                logFiles.addAll(Arrays.asList(sdkFiles));
            }
        }

        if (networkDiagnoseFile.exists() && networkDiagnoseFile.isDirectory()) {
            File[] networkFiles = networkDiagnoseFile.listFiles();
            if (networkFiles != null) {
                logFiles.addAll(Arrays.asList(networkFiles));
            }
        }
        // An empty list is swapped for the shared immutable empty list. A list with files is
        // returned as is.
        return CollectionUtils.isEmpty(logFiles) ? Collections.<File>emptyList() : logFiles;
    }
}
