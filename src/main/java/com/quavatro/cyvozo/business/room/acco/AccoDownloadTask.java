/*
 * Downloads the track's audio into a fresh temporary file and reports the outcome to its
 * AccoDownloadJob. onPreExecute calls the job's onStart. doInBackground2 checks free space,
 * recreates the .tmp file, streams the HTTP body into it while reporting progress, and returns an
 * integer code. onPostExecute hands 0 to onComplete and any other code to onErrorCode.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.os.StatFs;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AccoDownloadTask extends AsyncTask<Void, Long, Integer> {

    private AccoDownloadJob job;
    private AccoModel model;
    private String tmpFilePath;

    public AccoDownloadTask(AccoModel model, AccoDownloadJob job) {
        this.model = model;
        this.job = job;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        job.onStart();
    }

    @Override
    protected Integer doInBackground2(Void... params) {
        File file = new File(AccoFileUtils.getDownloadDir());
        if (!file.exists()) file.mkdirs();

        //磁盘空闲空间不足
        long diskSpace = getAvailableSpace(AccoFileUtils.getDownloadDir());
        if (diskSpace <= 0) {
            return 6;
        }

        File outputFile;
        tmpFilePath = AccoFileUtils.getTempFilePath(model);
        outputFile = new File(tmpFilePath);
        // Any earlier partial file is discarded, so each run restarts from byte zero.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        }

        int errorCode = 0;
        long lastProgress = 0;
        long down_length = 0;
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try {
            fos = new FileOutputStream(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
        try {
            String url = AccoFileUtils.getDownloadUrl(model);
            if (TextUtils.isEmpty(url)) {
                return 4;
            }
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u
                    .openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // getContentLength returns -1 when the server sends no length, as with a chunked
            // response; that case and a zero-length body are both rejected below as code 1.
            long file_length = urlConnection.getContentLength();
            is = urlConnection.getInputStream();
            if (file_length <= 0) {
                return 1;
            }
            long canUseSpace = getAvailableSpace(AccoFileUtils.getDownloadDir());
            // Checked against the real size now known; the earlier check only caught a full or
            // unreadable disk.
            if (file_length > canUseSpace) {
                return 7;
            }

            byte[] buff = new byte[1024];
            int tmpResult = -1;
            while ((tmpResult = is.read(buff)) != -1) {
                if (fos != null) {
                    fos.write(buff, 0, tmpResult);
                }
                down_length = down_length + tmpResult;
                // Multiplying by 100 before dividing keeps the percentage: 512,000 of 2,048,000
                // bytes gives 25. lastProgress never decreases.
                int temp = (int) ((float) (100 * down_length) / file_length);
                if (temp > lastProgress) {
                    lastProgress = temp;
                }
                job.onProgress(down_length, file_length, lastProgress);
            }
            errorCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
            job.onError(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // A failure to flush or close returns 5 from inside finally, which replaces any
            // pending return, including 0, 1, 4, 7 or -1.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 5;
                }
            }
        }
        return errorCode;
    }

    /**
     * Block size and count are widened to long before multiplying so large volumes do not overflow
     * int. An empty path or any exception yields 0, which the caller treats as no space, code 6.
     */
    private static long getAvailableSpace(String dirPath) {
        long avaliableSpace = 0;
        try {
            if (TextUtils.isEmpty(dirPath)) return avaliableSpace;
            StatFs stat = new StatFs(dirPath);
            avaliableSpace = (long) stat.getBlockSize()
                    * (long) stat.getAvailableBlocks();
        } catch (Exception e) {
        }
        return avaliableSpace;
    }

    /**
     * Only 0 counts as success.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        switch (result) {
            case 0:
                job.onComplete();
                break;

            default:
                job.onErrorCode(result);
                break;
        }
    }


}
