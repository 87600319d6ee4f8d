package com.wellara.conn.core.session.handshake;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;
import com.wellara.conn.core.util.CoreUtils;

import io.netty.buffer.Unpooled;
import io.netty.buffer.ByteBuf;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.Charset;
import java.util.Locale;

class HandshakeRequest {
    private static final UInt16 PROTOCOL_VERSION = UInt16.of(1);
    private static final Charset UTF8 = Charset.forName("utf-8");

    private UInt16 version = PROTOCOL_VERSION;
    private UInt8 cipher;

    String sessionKey;

    private byte[] keyBytes;
    private UInt16 keyLength;
    private byte[] uidBytes;
    private UInt16 uidLength;

    HandshakeRequest(UInt32 uid) {
        // current rsa key info
        RsaManager rsaManager = ConnectionManager.getRsaManager();
        int publicId = rsaManager.getKey().publicId;
        cipher = UInt8.of(publicId);

        // session key: used to decrypt the handshake related responses
        this.sessionKey = CoreUtils.randomString(8);
        this.keyBytes = sessionKey.getBytes(UTF8);
        this.keyLength = UInt16.of(keyBytes.length);

        // uid key:
        this.uidBytes = buildUidKey(uid.value).getBytes(UTF8);
        this.uidLength = UInt16.of(uidBytes.length);
    }

    /**
     * @param uid user id
     * @return uid_key
     */
    private static String buildUidKey(int uid) {
        String source = String.valueOf(uid) + "::UID_KEY_SALT_PLACEHOLDER";
        return CoreUtils.md5(source).toLowerCase(Locale.ENGLISH);
    }

    void encode(ByteBuf out) {
        // 包含这么几个部分
        // 1. version: 2bytes
        version.writeTo(out);
        // 2. 使用的 RSA 公钥 id
        cipher.writeTo(out);
        // 3. 基于上述参数, 构造出来的内容, 使用 RSA 加密
        //      1st: uid-key-length & uid-key
        //      2nd: session key(random)
        ByteBuf tempBody = Unpooled.buffer(uidBytes.length + 2 + 2 + keyBytes.length);
        try {
            // uid_key: 2bytes length
            uidLength.writeTo(tempBody);
            // uid_key
            tempBody.writeBytes(uidBytes);
            // sesKey: 2bytes length
            keyLength.writeTo(tempBody);
            // sesKey
            tempBody.writeBytes(keyBytes);

            // extract the data
            byte[] body = new byte[tempBody.readableBytes()];
            tempBody.readBytes(body);

            // RSA 加密
            byte[] encryptedBody = ConnectionManager.getRsaManager().encrypt(body);
            out.writeBytes(encryptedBody);
        } finally {
            tempBody.clear();
            ReferenceCountUtil.release(tempBody);
        }
    }
}
