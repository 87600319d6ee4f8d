package com.quavatro.cyvozo.business.audio.makefriend.model;

/**
 * Posted when the record permission needed by the make-friend match has been granted.
 */
public class MakeFriendPermissionGrantedEvent {
}
