/*
 * An empty class with no fields or methods; an instance carries only its type.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ReservedEventB {
}
