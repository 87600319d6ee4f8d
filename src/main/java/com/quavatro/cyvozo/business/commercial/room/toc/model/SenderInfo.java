/*
 * Has no fields; TocRedPacketModel holds one as sender_info.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

public class SenderInfo {
}
