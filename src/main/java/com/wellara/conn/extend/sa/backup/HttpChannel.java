package com.wellara.conn.extend.sa.backup;

import android.support.annotation.NonNull;

/**
 * Sends the broadcast subscribe over HTTP when the long connection cannot: posts the encoded
 * request and returns the encoded answer, or throws (HttpBackupException for a bad answer).
 */
public interface HttpChannel {
    byte[] post(@NonNull String urlString, @NonNull byte[] requestData) throws Exception;
}
