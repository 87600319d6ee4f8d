/*
 * Downloads the launch video into the storage video directory and exposes its path. downloadVideo
 * deletes any existing launch_video.mp4, downloads the URL under the name "launch_video", keeps
 * only completed download tasks, and then renames the file with a ".mp4" suffix on the computation
 * scheduler. Because getLaunchVideoPath looks only for the suffixed name, callers see a new video
 * only after that rename, and see none between the delete and the rename. Errors and completion go
 * to a DefaultSubscriber tagged with this method's name.
 */
package com.cyvozo.gift.launchvideo;

import com.cyvozo.gift.util.FileUtils2;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 启动视频下载
 */
public class LaunchVideoDownloadManager {
    private static final String logTag = LaunchVideoDownloadManager.class.getSimpleName();

    public static LaunchVideoDownloadManager create() {
        return new LaunchVideoDownloadManager();
    }

    public void downloadVideo(String videoUrl) {
        downloadVideoFromNet2(videoUrl);
    }

    /**
     * Returns null unless the path names an existing regular file, so a directory or a missing
     * file both give null.
     */
    public String getLaunchVideoPath() {
        String videoPath = StoragePaths.getVideoDir() + "launch_video.mp4";
        File videoFile = new File(videoPath);
        if (!videoFile.isFile() || !videoFile.exists()) {
            videoPath = null;
        }
        return videoPath;
    }

    //删除旧视频
    private void deleteOldVideo() {
        String videoPath = getLaunchVideoPath();
        if (videoPath != null) {
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
    }

    /**
     * 下载启动视频，完成后加上.mp4后缀
     */
    private synchronized void downloadVideoFromNet2(String videoUrl) {
        // The old file is removed first, so a failed download leaves no launch video.
        deleteOldVideo();
        Observable.just(videoUrl)
                .concatMap(new Func1<String, Observable<DownloadTask>>() {

                    @Override
                    public Observable<DownloadTask> call(String url) {
                        ReqDonwloadParam param = new ReqDonwloadParam(url);
                        param.fileName = "launch_video";//文件名
                        param.folder = StoragePaths.getVideoDir();//下载目标文件路径
                        return DownloadManager2.download(param);
                    }
                })
                .filter(new Func1<DownloadTask, Boolean>() {
                    // Lets through only completed tasks, so progress emissions from the download
                    // never reach the rename.
                    @Override
                    public Boolean call(DownloadTask rspDownloadInfo) {
                        return rspDownloadInfo != null && rspDownloadInfo.isCompleted();
                    }
                }).observeOn(Schedulers.computation())
                .doOnNext(new Action1<DownloadTask>() {
                    // The downloaded file carries no extension, and here it gets the name
                    // getLaunchVideoPath expects.
                    @Override
                    public void call(DownloadTask rspDownloadInfo) {
                        String newFileName = rspDownloadInfo.getFileName() + ".mp4";
                        FileUtils2.renameFile(StoragePaths.getVideoDir(), rspDownloadInfo.getFileName(), newFileName, true);
                    }
                })
                .subscribe(new DefaultSubscriber("LaunchVideoDownloadManager downloadVideoFromNet()"));
    }
}
