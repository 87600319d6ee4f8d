package com.quavatro.cyvozo.business.main.home.ui.misc;

/**
 * Asks the main view to open its drawer, or close it when open.
 */
public class ToggleDrawerEvent {
}
