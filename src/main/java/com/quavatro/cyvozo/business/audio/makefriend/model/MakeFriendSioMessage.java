/*
 * Subclass of SioMessage that adds no fields or methods of its own.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.business.room.link.msg.SioMessage;

public class MakeFriendSioMessage extends SioMessage {
}
