/*
 * Event with no fields, so receivers react to its type alone.
 */
package com.quavatro.cyvozo.business.shortvideo.event;

public class SynchronizeVideoEditFilterTips {
}
