/*
 * Empty class that declares no fields, constructors or methods of its own.
 */
package com.quavatro.cyvozo.business.room.bottomvp.placeholder;

public class RoomBottomPlaceholder {
}
