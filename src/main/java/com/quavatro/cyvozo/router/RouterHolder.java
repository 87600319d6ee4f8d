/*
 * Declares no fields or methods; it is an empty public class.
 */
package com.quavatro.cyvozo.router;

public class RouterHolder {
}
