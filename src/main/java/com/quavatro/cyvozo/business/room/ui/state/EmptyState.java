/*
 * Carries no data; an instance holds nothing beyond its type.
 */
package com.quavatro.cyvozo.business.room.ui.state;

public class EmptyState {

}
