/*
 * Class with no fields or methods, so its instances carry no data.
 */
package com.quavatro.cyvozo.business.audio.castpic.model;

public class EmptyHolder {
}
