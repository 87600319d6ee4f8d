/*
 * An empty type used as the parsed body of click-report responses.
 */
package com.quavatro.cyvozo.mechanism.red.dot.model;

public class RedDotClickResult {
}
