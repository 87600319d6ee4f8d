package com.wellara.conn.broadcast;

import com.wellara.conn.core.uint.UInt32;

/**
 * Creates the broadcast (room) connection of a uid.
 */
public interface BroadcastConnectionFactory {
    BroadcastConnection create(UInt32 uid);
}
