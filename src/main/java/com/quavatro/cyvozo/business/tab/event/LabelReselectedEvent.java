package com.quavatro.cyvozo.business.tab.event;

/**
 * Posted when the label already selected is tapped again.
 */
public class LabelReselectedEvent {
}
