/*
 * An empty interface with no members, implemented by HallTagImpl.
 */
package com.quavatro.cyvozo.business.main.model;

public interface HallTag {

}
