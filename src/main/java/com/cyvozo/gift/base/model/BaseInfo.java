/*
 * Label and value pair with a checked flag that starts false.
 */
package com.cyvozo.gift.base.model;

public class BaseInfo {
	public String label;
	public String value;
	public boolean checked = false;
}
