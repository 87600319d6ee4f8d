/*
 * Downloads each url once into a FileCache, on one daemon worker thread that takes queued tasks
 * first in, first out. load answers at once for an empty url or a file that is already cached;
 * otherwise it starts the worker on first use and queues a Task. The worker fetches the url over
 * HTTP into the temp file, renames it to the cached file, and answers with that path, or "" on
 * failure. Every answer goes through deliver, which posts it to the main thread.
 */
package com.quavatro.cyvozo.common.fileloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Downloads files by url, one at a time on its worker thread, into its cache. A file already in
 * the cache is answered at once; the others when their download ends, on the main thread, with ""
 * on failure.
 */
public abstract class FileLoader {

    public interface LoadCallback {
        default void onFileLoaded(String fileLocalPath) {
        }

        /**
         * deliver calls this one, and by default it forwards to onFileLoaded, so a caller
         * overrides either method.
         */
        default void onLoaded(String fileLocalPath) {
            onFileLoaded(fileLocalPath);
        }
    }

    private static class Task {
        final String url;
        final LoadCallback callback;

        Task(String url, LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    /**
     * load and download both read the cache through this field, so it must hold a FileCache before
     * the first load.
     */
    protected FileCache cache;

    private final LinkedBlockingQueue<Task> tasks = new LinkedBlockingQueue<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * As a daemon it does not keep the process alive. It blocks on take until a task comes, and it
     * stops only when interrupted.
     */
    protected final Thread worker = new Thread("FileLoader") {
        @Override
        public void run() {
            while (true) {
                try {
                    Task task = tasks.take();
                    deliver(task.callback, download(task.url));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    protected FileLoader() {
        worker.setDaemon(true);
    }

    protected abstract FileCache createCache(Context context);

    public void load(String url, LoadCallback callback) {
        if (url == null || url.length() == 0) {
            deliver(callback, "");
            return;
        }
        File file = cache.getFile(url);
        if (file.exists()) {
            deliver(callback, file.getAbsolutePath());
            return;
        }
        // The lock keeps two threads calling load at once from both starting the worker.
        synchronized (worker) {
            if (!worker.isAlive()) {
                worker.start();
            }
        }
        // A url queued twice before its file exists is fetched once: the second run of download
        // finds the target and answers with its path.
        tasks.offer(new Task(url, callback));
    }

    private void deliver(final LoadCallback callback, final String path) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(path);
            }
        });
    }

    private String download(String url) {
        File target = cache.getFile(url);
        if (target.exists()) {
            return target.getAbsolutePath();
        }
        File temp = cache.getTempFile(url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 30 seconds; a timeout throws and ends in the "" answer.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            OutputStream out = null;
            try {
                // Writing to the temp file and renaming it only after the loop means the cached
                // name appears only for a fully read body, which load then treats as done.
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                in.close();
            }
            if (temp.renameTo(target)) {
                return target.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        temp.delete();
        return "";
    }
}
