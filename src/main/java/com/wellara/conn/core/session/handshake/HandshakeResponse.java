/*
 * Parsed form of a decrypted handshake reply; it holds only the string under key, which becomes
 * the RC4 key.
 */
package com.wellara.conn.core.session.handshake;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * client handshake response
 */
class HandshakeResponse {

    final String key;

    private HandshakeResponse(String key) {
        this.key = key;
    }

    /**
     * A missing key field or malformed JSON throws a RuntimeException wrapping the JSONException.
     */
    static HandshakeResponse parse(String _json) {
        try {
            JSONObject json = new JSONObject(_json);
            String key = json.getString("key");
            return new HandshakeResponse(key);
        } catch (JSONException e) {
            // this should never occurs
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                "key='" + key + '\'' +
                '}';
    }
}
