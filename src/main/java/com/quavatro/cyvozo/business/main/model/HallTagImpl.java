/*
 * An empty class that implements HallTag and adds no members of its own.
 */
package com.quavatro.cyvozo.business.main.model;

public class HallTagImpl implements HallTag {

}
