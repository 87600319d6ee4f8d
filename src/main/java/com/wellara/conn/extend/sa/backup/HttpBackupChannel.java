/*
 * Sends one HTTP POST with a byte body and returns the whole response body as bytes, using connect
 * and read timeouts from the shared SaBackupConfig. A status other than 200 raises
 * HttpBackupException, and an IOException is logged and rethrown wrapped in one; the finally block
 * closes both streams and disconnects on every path.
 */
package com.wellara.conn.extend.sa.backup;

import android.support.annotation.NonNull;

import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBackupChannel implements HttpChannel {
  @Override public byte[] post(@NonNull String urlString, @NonNull byte[] requestData)
      throws Exception {
    OutputStream out = null;
    InputStream in = null;
    HttpURLConnection conn = null;
    try {
      URL url = new URL(urlString);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      // getConfig needs SaBackupConfig.setConfig to have run first; the timeouts are read on every
      // call, so a replaced config takes effect on the next post.
      SaBackupConfig config = SaBackupConfig.getConfig();
      conn.setReadTimeout(config.readTimeoutInMills);
      conn.setConnectTimeout(config.connectTimeoutInMills);
      conn.setInstanceFollowRedirects(true);
      conn.setUseCaches(false);
      conn.setDoOutput(true);
      conn.connect();

      out = conn.getOutputStream();
      out.write(requestData);

      final int rspCode = conn.getResponseCode();
      if (rspCode != HttpURLConnection.HTTP_OK) {
        throw new HttpBackupException("rspCode != 200, rspCode: " + rspCode);
      }

      in = conn.getInputStream();
      // Copies the body in 128-byte chunks until read returns -1, so a reply of any length is
      // collected and an empty body gives an empty array.
      ByteArrayOutputStream outArray = new ByteArrayOutputStream(256);
      byte[] tmp = new byte[128];
      int readLen;
      while ((readLen = in.read(tmp)) != -1) {
        outArray.write(tmp, 0, readLen);
      }
      conn.disconnect();
      return outArray.toByteArray();
    } catch (IOException e) {
      LogHelper.error("DefaultHttpChannel", "Http 订阅发生异常", e);
      throw new HttpBackupException("network error", e);
    } finally {
      CoreUtils.closeQuietly(in);
      CoreUtils.closeQuietly(out);
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
