/*
 * An empty public class with no fields or methods, only the implicit constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class Placeholder {
}
