/*
 * Declares nothing; instances differ from other types only by class.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class EmptyMarker {
}
