/*
 * Empty class with no fields or methods.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

public class PkModel {
}
