/*
 * Trims three video storage directories on an IO thread. clearCaches collects the video edit,
 * short video and video directory paths and hands each to trimCacheDir. A directory whose
 * top-level entries total more than 52428800 bytes (50 MiB) has entries deleted oldest-first by
 * modification time until the total falls below that amount. The singleton is created lazily with
 * double-checked locking.
 */
package com.quavatro.cyvozo.business.shortvideo.manager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoCacheManager {

    /**
     * volatile makes sure a thread seeing a non-null instance also sees it fully constructed,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile VideoCacheManager instance = null;

    public static VideoCacheManager getInstance() {

        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * 清理视频缓存目录
     * */
    public void clearCaches() {

        String videoEditPath = StoragePaths.getVideoEditDir();
        String shortVideoPath = StoragePaths.getShortVideoDir();
        String videoPath = StoragePaths.getVideoDir();

        /** 分别清理三个目录下的视频和缓存文件(或者目录) */

        final List<String> pahList = new ArrayList<>();

        pahList.add(videoEditPath);
        pahList.add(shortVideoPath);
        pahList.add(videoPath);

        // The paths are read on the calling thread; observeOn moves only the trimming to
        // Schedulers.io(), and the subscriber does nothing with the emitted list.
        Observable.just(pahList).observeOn(Schedulers.io()).doOnNext(new Action1<List<String>>() {

            @Override
            public void call(List<String> list) {
                trimAll(list);
            }

            public void trimAll(List<String> list) {

                for (int i = 0; i < list.size(); i++) {
                    trimCacheDir(list.get(i));
                }
            }
        }).subscribe(new DefaultSubscriber(""));
    }

    /**
     * 检测文件夹大小，并且删除大于50M 的时间最久的文件（夹）
     */
    private void trimCacheDir(String videoCachePath) {

        if (StringUtils.isEmpty((CharSequence) videoCachePath)) {
            return;
        }

        File dir = new File(videoCachePath);
        long leftFileSize = 0;

        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }

        try {
            // listFiles returns null on an I/O error; the resulting exception is caught below and
            // the directory is left untouched.
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {
                // Sums every top-level entry, files and subdirectories alike, through
                // FileIO.sizeOf.
                leftFileSize += FileIO.sizeOf(files[i]);
            }

            // Example: entries of 30, 20 and 10 MiB, oldest first, total 60 MiB; deleting the 30
            // MiB entry leaves 30 MiB, which is below 52428800 bytes, so the loop stops.
            if (leftFileSize > 52428800) {
                Arrays.sort(files, new FileTimeComparator());
                for (int i = 0; i < files.length; i++) {
                    // Checked before each deletion, so a total of exactly 52428800 bytes still
                    // triggers one more delete.
                    if (leftFileSize < 52428800) {
                        break;
                    }

                    // The size is read before the delete, and the total shrinks only when
                    // deleteRecursively reports success, so after a failed delete the next entry
                    // is tried.
                    long entrySize = FileIO.sizeOf(files[i]);
                    if (FileIO.deleteRecursively(files[i])) {
                        leftFileSize -= entrySize;
                    }
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Orders files by lastModified ascending, so the oldest entry sorts first and equal times
     * compare as 0.
     */
    private class FileTimeComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareByModified((File) o1, (File) o2);
        }

        public int compareByModified(File file1, File file2) {

            if (file1.lastModified() > file2.lastModified()) {

                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
