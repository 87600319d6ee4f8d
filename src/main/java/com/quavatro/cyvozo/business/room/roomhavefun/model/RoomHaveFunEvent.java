package com.quavatro.cyvozo.business.room.roomhavefun.model;

/**
 * Tells the creator's function centre that a fun item was used.
 */
public class RoomHaveFunEvent {
}
