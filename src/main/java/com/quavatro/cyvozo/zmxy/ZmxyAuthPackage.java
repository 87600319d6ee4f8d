/*
 * Declares an empty class with no fields or methods.
 */
package com.quavatro.cyvozo.zmxy;

public class ZmxyAuthPackage {
}
