/*
 * Holds a single public int and has no constructor, so the value starts at zero.
 */
package com.quavatro.cyvozo.mechanism.event;

public class IntValueEvent {

	public int value;

}
