/*
 * Declares an empty type with no fields or methods.
 */
package com.quavatro.cyvozo.business.room.roomdata;

public class EmptyRoomInfo {
}
