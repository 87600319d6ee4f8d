package com.quavatro.cyvozo.common.audio;

/**
 * Makes the views that screens show, under the name some callers import.
 */
public class ViewFactory extends com.quavatro.cyvozo.common.helper.ViewFactory {
}
