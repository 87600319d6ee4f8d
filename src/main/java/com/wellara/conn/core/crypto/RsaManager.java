package com.wellara.conn.core.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The server's current RSA public key (Base64 of its X.509 encoding) and its id. The handshake
 * encrypts its secret part with it; the server replaces it when it has expired.
 */
public class RsaManager {
    private volatile RsaKey key;

    public RsaManager(@NonNull RsaKey key) {
        this.key = key;
    }

    @NonNull
    public RsaKey getKey() {
        return key;
    }

    public void update(@NonNull RsaKey newKey) {
        key = newKey;
    }

    public byte[] encrypt(byte[] data) {
        try {
            byte[] encoded = Base64.decode(key.publicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("rsa encrypt failed", e);
        }
    }
}
