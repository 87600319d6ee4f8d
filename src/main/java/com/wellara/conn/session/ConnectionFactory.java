package com.wellara.conn.session;

import com.wellara.conn.core.uint.UInt32;

/**
 * Creates the user connection of a uid, with or without the handshake.
 */
public interface ConnectionFactory {
    UserConnection create(UInt32 uid, boolean supportHandshake);
}
