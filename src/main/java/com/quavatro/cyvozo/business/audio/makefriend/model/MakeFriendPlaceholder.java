/*
 * Empty class; it declares no fields or methods.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

public class MakeFriendPlaceholder{
}
