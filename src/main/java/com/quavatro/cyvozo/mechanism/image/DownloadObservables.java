package com.quavatro.cyvozo.mechanism.image;

import android.graphics.Bitmap;
import android.view.View;

import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;

/**
 * Downloads and view snapshots as Observables, done on whatever scheduler they are subscribed on.
 */
public final class DownloadObservables {

    private static final OkHttpClient client = new OkHttpClient();

    private DownloadObservables() {
    }

    /**
     * Saves url into fileName (a bare name goes in the short video resource folder, where its
     * users look for it) and emits the local path; errors when the server refuses or the file
     * cannot be written.
     */
    public static Observable<String> download(final String url, final String fileName) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                String filePath = fileName.contains(File.separator) ? fileName : VideoPaths.getMusicDir() + fileName;
                File target = new File(filePath);
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("download failed: " + response.code() + " " + url);
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                return filePath;
            }
        });
    }

    /**
     * Emits the view drawn into a bitmap.
     */
    public static Observable<Bitmap> fromView(final View view) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return BitmapUtils.createBitmapFromView(view);
            }
        });
    }
}
