/*
 * Crop view that loads its picture from a URL string given through setData, which must be called
 * before loadContent. loadContent clears photoView and runs LoadImageTask with a ThumbnailUrl for
 * that url. The task disables the select button and shows a cancelable loading dialog. In the
 * background it decodes the file named by getCacheKey or, failing that, downloads getCachePath
 * into a temporary file, decodes it and stores the bytes under the cache key. onPostExecute
 * re-enables select, closes the loading dialog, and shows either the bitmap or a failure toast.
 */
package com.quavatro.cyvozo.common.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.helper.ThumbnailUrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CropStringDataView extends CropBaseView {

    private String url;

    public CropStringDataView(Context context) {
        super(context);
    }

    public void setData(String url) {
        this.url = url;
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // Clearing first keeps the previous picture from showing while the download runs.
        this.photoView.setImageBitmapResetBase(null, true);
        ThumbnailUrl params = new ThumbnailUrl(this.url, 10, 3);
        LoadImageTask task = new LoadImageTask();
        task.execute(params);
    }


    private class LoadImageTask extends AsyncTask<ThumbnailUrl, Integer, Bitmap> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Select stays disabled until onPostExecute, so a crop cannot be saved before the
            // picture arrives or fails.
            selectView.setEnabled(false);
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        };


        @Override
        protected Bitmap doInBackground(ThumbnailUrl... params) {
            Bitmap bmp = null;
            ThumbnailUrl param = params[0];
            // On a cache hit the file is decoded directly; a decode exception or Error leaves bmp
            // null, which falls through to a fresh download.
            File cache = new File(param.getCacheKey());
            if (cache.exists()) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(cache);
                    try {
                        bmp = BitmapFactory.decodeStream(fileInputStream);
                    } finally {
                        fileInputStream.close();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Error e) {
                }
            }

            // The download goes first to a sibling .tmp file, which the finally block deletes
            // whatever the outcome.
            if (null == bmp) {
                File f = new File(param.getCacheKey() + ".tmp");
                FileInputStream fileInputStream = null;
                try {
                    f.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(f);
                    // downloadToStream returns false for a blank path or an IOException, in which
                    // case the result is null.
                    boolean isSuccess = this.downloadToStream(param.getCachePath(), fileOutputStream);
                    fileOutputStream.close();
                    if (isSuccess) {
                        fileInputStream = new FileInputStream(f);
                        // The whole temp file is read into memory in 8 KB chunks so the same bytes
                        // can be decoded and also written to the cache file.
                        int bufferSize = 8192;
                        byte[] data;
                        byte[] read = new byte[bufferSize];
                        int len = 0;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while (true) {
                            len = fileInputStream.read(read);
                            if (len == -1) {
                                break;
                            }
                            bos.write(read, 0, len);
                        }
                        bos.flush();
                        data = bos.toByteArray();
                        bos.close();
                        fileInputStream.close();
                        fileOutputStream.close();
                        if (null != data) {
                            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // Only bytes that decode into a bitmap are written under the cache
                            // key, so a broken download never becomes a cache hit later.
                            if (bmp != null) {
                                CommonUtils.writeFileBytes(new File(param.getCacheKey()), data);
                            }
                            // The finally block still runs on this return, closing the input
                            // stream and deleting the temp file.
                            return bmp;
                        } else {
                            bmp = null;
                        }
                    } else {
                        bmp = null;
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Error e) {
                } finally {
                    IoUtils.closeQuietly(fileInputStream);
                    f.delete();
                }
                // Reached only when the download or decode produced no bitmap.
                bmp = null;
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            selectView.setEnabled(true);
            CommonUtils.dismissDialogSafely(loadingDialog);
            // On failure photoView stays empty, as loadContent cleared it.
            if (result == null) {
                ToastUtils.show(ResourceUtils.getString(R.string.tip_base_image_getting_failed));
            } else {
                CropStringDataView.this.photoView.setImageBitmapResetBase(result, true);
            }
        }


        /**
         * Copies the response body to outputStream one byte at a time through 8 KB buffers,
         * publishing a percentage after every byte. Example: with a content length of 2000, after
         * 500 bytes p = 500 * 100 / 2000 = 25. Returns true once the stream ends and false on
         * IOException; other Throwables are rethrown after cleanup. Closing out also closes the
         * stream passed in.
         */
        private boolean downloadToStream(String urlString, OutputStream outputStream) {
            if (StringUtils.isBlank(urlString)) {
                return false;
            }

            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            try {

                int nextByte;
                URL url = new URL(urlString);
                urlConnection =
                        (HttpURLConnection) url.openConnection();
                // The body length the server reports, used only as the progress divisor.
                int max = urlConnection.getContentLength();
                in = new BufferedInputStream(
                        urlConnection.getInputStream(), 8192);
                out = new BufferedOutputStream(outputStream,
                        8192);
                int current = 0;
                while ((nextByte = in.read()) != -1) {
                    int p;
                    current++;
                    out.write(nextByte);
                    p = (current * 100) / max;
                    publishProgress(new Integer[]{Integer.valueOf(p)});
                }
                // On success the connection and both streams are released, with close errors
                // ignored, before true is returned.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                return true;
            } catch (IOException e) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException closeError) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                    }
                }
                return false;
            } catch (Throwable th) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException closeError) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                    }
                }
                throw th;
            }
        }
    }
}
