/*
 * Deprecated singleton that POSTs the raw bytes of a local file to a URL and reports back on the
 * main thread. upload schedules doUpload on the Io executor. doUpload streams the file in chunks
 * with a fixed Content-Length and posts progress percentages to the listener. It then reads the
 * whole response body as one string and hands the status and body to the UploadCallback. URL and
 * IO errors go to onFailure with code 0. One progress listener is shared by every upload on this
 * instance.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片上传工具类
 */
@Deprecated
public class ImageUploader {

    private static final ImageUploader instance = new ImageUploader();
    /**
     * Remembers the last URL and path passed to upload. doUpload works from its own arguments, not
     * from these fields.
     */
    private String uploadUrl = "";
    private String filePath = "";
    /**
     * Bound to the main looper, so every progress and result callback runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private ImageUploader() {
    }

    public static ImageUploader getInstance() {
        return instance;
    }

    /**
     * Uploads an image file to the image upload URL (FileUploader.uploadFile).
     */
    public static void uploadImage(String filePath, UploadCallback handler, ProgressListener progressListener) {
        // Goes through FileUploader, which sets the listener and then calls the instance
        // upload(callback, url, path) overload, so the three static-style entry points end in the
        // same place.
        FileUploader.uploadFile(filePath, handler, progressListener);
    }

    /**
     * The same as uploadImage, under the name some callers use.
     */
    public static void upload(String filePath, UploadCallback handler, ProgressListener progressListener) {
        uploadImage(filePath, handler, progressListener);
    }

    /**
     * 上传文件
     */
    public void upload(final UploadCallback listener, final String uploadUrl, final String filePath) {
        IKLog.debug("dispatch:cacheFilePath: %s, uploadUrl: %s", filePath, uploadUrl);

        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
        // Returns before any network work starts; the transfer runs on an Io executor thread.
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                doUpload(uploadUrl, filePath, listener);
            }
        });
    }

    @WorkerThread
    private void doUpload(final String uploadUrl, final String filePath, final UploadCallback handler) {
        IKLog.debug("uploadFile:cacheFilePath: %s, uploadUrl: %s", filePath, uploadUrl);

        File file = new File(filePath);
        HttpURLConnection conn = null;
        OutputStream out = null;
        FileInputStream fis = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            // Only the connect timeout is set; reads keep the connection's default timeout.
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            long fileLength = file.length();// 获取文件总长度
            IKLog.debug("uploadFile:fileLength: %s", fileLength);
            conn.setRequestProperty("Content-Length", String.valueOf(fileLength));//设置上传内容的长度
            // Fixed-length streaming sends the body without buffering it all in memory, so the
            // bytes written must add up to exactly fileLength.
            conn.setFixedLengthStreamingMode(fileLength);
            conn.setDoOutput(true);// 允许对外输出数据
            conn.setDoInput(true);

            out = conn.getOutputStream();// 获取上传输出流
            fis = new FileInputStream(file);// 获取本地文件的输入流
            int len = 0;

            byte[] buffer = new byte[1024 * 5];
            long uploadLength = 0;
            int oldProgress = 0;// 上一次更新进度条的进度
            while ((len = fis.read(buffer)) != -1) {
                out.write(buffer, 0, len);// 将数据写到服务器去
                uploadLength += len;
                // For example, 51200 of 102400 bytes gives 50. An empty file never reaches this
                // line, because read returns -1 at once and the loop is skipped.
                final int progress = (int) ((uploadLength * 100f) / fileLength);// 获取上传的进度
                IKLog.debug("progress:" + progress + "oldProgress:" + oldProgress);
                // Progress is posted only when the integer percent changes. Because oldProgress
                // starts at 0, an upload makes at most 100 posts, and 0 itself is never posted.
                if (progressListener != null && progress != oldProgress) {
                    oldProgress = progress;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the listener field when the post runs on the main thread, not
                            // when the post was queued.
                            progressListener.onProgress(progress);
                        }
                    });
                }
            }

            in = conn.getInputStream();// 获取请求返回的数据的流
            InputStreamReader isReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(isReader);
            //读取每行数据, 并处理
            String line = "";
            String data = "";
            // Line breaks are dropped while joining, so a multi-line body arrives as one string.
            while ((line = bufReader.readLine()) != null) {
                data += line;
            }
            final String resultStr = data;
            IKLog.debug("result:" + resultStr);

            in.close();// 关闭流
            fis.close();
            out.close();
            conn.disconnect();
            final int responseCode = conn.getResponseCode();//获取服务器的响应码
            IKLog.debug("responseCode:" + responseCode);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only exactly HTTP_OK counts as success; any other code goes to onFailure
                    // together with the body.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        IKLog.debug("图片上传成功");
                        handler.onSuccess2(responseCode, resultStr);
                    } else {
                        handler.onFailure(responseCode, resultStr, null);
                    }
                }
            });
            // Skips the catch blocks, but the finally block still runs and closes everything again
            // quietly.
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            notifyFailure(e, handler);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(e, handler);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Exception failures carry status 0 and the exception's text, so callers can tell them apart
     * from HTTP failures, which carry the real response code.
     */
    private void notifyFailure(final Exception e, final UploadCallback handler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(0, e.toString(), e);
            }
        });
    }

    /**
     * Both methods are called on the main thread. onFailure gets a null throwable for HTTP errors,
     * and the exception with code 0 for IO or URL errors.
     */
    public interface UploadCallback {
        void onSuccess2(int statusCode, String content);

        void onFailure(int error_code, String err, Throwable e);
    }

    /**
     * Receives integer percentages on the main thread.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
