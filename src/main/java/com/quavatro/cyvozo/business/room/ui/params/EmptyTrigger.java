/*
 * Contains no members; only the type of an instance matters.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class EmptyTrigger {
}
