/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.quavatro.cyvozo.business.room.message2;

public class RoomMessagePlaceholder {
}
