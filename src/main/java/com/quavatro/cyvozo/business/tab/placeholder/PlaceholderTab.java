package com.quavatro.cyvozo.business.tab.placeholder;

/**
 * 占位Tab
 */

public class PlaceholderTab {
}
