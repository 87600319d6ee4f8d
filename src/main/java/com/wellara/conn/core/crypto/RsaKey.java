/*
 * Immutable holder pairing a numeric public-key id with its key text, as read from JSON.
 */
package com.wellara.conn.core.crypto;

import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RSA key, holder
 */
@Keep
public class RsaKey {
    public final int publicId;
    public final String publicKey;

    public RsaKey(int publicId, String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        return "RsaKey{" +
                "publicId=" + publicId +
                ", publicKey='" + publicKey + '\'' +
                '}';
    }

    /**
     * A missing or mistyped public_id or public_key, or malformed text, throws a RuntimeException
     * wrapping the JSONException, so null is never returned.
     */
    public static RsaKey fromJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            int public_id = jsonObj.getInt("public_id");
            String public_key = jsonObj.getString("public_key");
            return new RsaKey(public_id, public_key);
        } catch (JSONException e) {
            // this should never occurs
            throw new RuntimeException("impossible", e);
        }
    }
}
