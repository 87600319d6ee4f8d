/*
 * Declares an empty class with no fields or methods.
 */
package com.quavatro.cyvozo.mechanism.location;

public class LocationHolder {
}
