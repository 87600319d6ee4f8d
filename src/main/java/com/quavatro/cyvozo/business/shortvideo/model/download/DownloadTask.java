/*
 * Downloads a music file in the background into the music directory, reusing an existing copy when
 * its MD5 matches. params are the URL, file name, expected MD5 and an effect id. Bytes go to the
 * name plus ".temp", which is renamed to the final name only when the received size equals the
 * content length. Progress is published as a 0 to 1 fraction, and the result goes to onDownloaded
 * with the effect id.
 */
package com.quavatro.cyvozo.business.shortvideo.model.download;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Float, Boolean> {
    /**
     * Stored in doInBackground so onPostExecute can pass it back; empty until the task runs.
     */
    private String effectsId = "";

    @Override
    protected Boolean doInBackground(String... params) {
        String filePath = VideoPaths.getMusicDir();
        String downloadUrl = params[0];
        String filename = params[1];
        String md5 = params[2];
        this.effectsId = params[3];
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection connection = null;
        try {
            filePath = filePath + filename;
            File musicFile = new File(filePath);
            // A present file is kept and touched when md5 is null or matches ignoring case;
            // otherwise it is deleted and fetched again.
            if (musicFile.exists()) {
                String wavMd5 = Md5Utils.md5OfFile(musicFile);
                if (md5 == null) {
                    RecordResourceManager.touchFile(VideoPaths.getMusicDir(), filename);
                    return Boolean.valueOf(true);
                } else if (wavMd5.compareToIgnoreCase(md5) == 0) {
                    RecordResourceManager.touchFile(VideoPaths.getMusicDir(), filename);
                    return Boolean.valueOf(true);
                } else {
                    musicFile.delete();
                }
            }
            filePath = filePath + ".temp";
            long length = 0;
            File file = new File(filePath);
            // A leftover temp file decides how many bytes to skip and whether to append.
            if (file.exists()) {
                length = file.length();
            }
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            if (length != 0) {
                connection.setRequestProperty("Connection", "Keep-Alive");
            }
            connection.setReadTimeout(6000);
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            connection.connect();
            int fileSize = connection.getContentLength();
            long downloadSize = length;
            long skipSize = length;
            // A missing or zero content length, which getContentLength reports as -1 or 0, aborts,
            // since progress divides by it and completion compares against it.
            if (fileSize <= 0) {
                return Boolean.valueOf(false);
            }
            inputStream = connection.getInputStream();
            // Appends when a partial file exists; the response is read from its start and the
            // first length bytes are discarded below.
            fileOutputStream = new FileOutputStream(filePath, length > 0);
            // skip the bytes already stored in the partial temp file
            while (skipSize > 0) {
                long n = inputStream.skip(skipSize);
                if (n <= 0) {
                    // skip may return 0 without being at the end, so one byte is read to tell a
                    // stall from end of stream.
                    n = inputStream.read() == -1 ? -1 : 1;
                }
                if (n == -1) {
                    throw new IOException("loadDataFromNet: unexpected EOF");
                }
                skipSize -= n;
            }
            byte[] buf = new byte[1024];
            // For example, 400 bytes already stored and a 1000 byte content length give progress
            // 0.4 before reading; reading the other 600 brings downloadSize to 1000, which passes
            // the size check.
            float progress = downloadSize * 1.0f / fileSize;
            publishProgress(new Float[]{Float.valueOf(progress)});
            while (true) {
                int numRead = inputStream.read(buf);
                if (numRead < 0) {
                    break;
                }
                downloadSize += numRead;
                fileOutputStream.write(buf, 0, numRead);
                progress = downloadSize * 1.0f / fileSize;
                publishProgress(new Float[]{Float.valueOf(progress)});
            }
            connection.disconnect();
            if (downloadSize != fileSize) {
                return Boolean.valueOf(false);
            }
            int flagPos = filePath.indexOf(".temp");
            if (flagPos < 1) {
                return Boolean.valueOf(false);
            }
            File tempFile = new File(filePath);
            File wavFile = new File(filePath.substring(0, flagPos));
            tempFile.renameTo(wavFile);
            return Boolean.valueOf(true);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return Boolean.valueOf(false);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        onDownloaded(isSuccess, this.effectsId);
    }

    /**
     * Does nothing here; subclasses override it to receive the outcome and the effect id taken
     * from params[3].
     */
    public void onDownloaded(Boolean isSuccess, String effectId) {
    }
}
