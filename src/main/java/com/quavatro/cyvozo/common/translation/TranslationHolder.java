/*
 * Mutable pair of a vertical translation, set at construction, and an enabled flag that starts
 * false.
 */
package com.quavatro.cyvozo.common.translation;

public class TranslationHolder {
    public boolean enabled;
    public float translationY;

    public TranslationHolder(float armTranslationY) {
        this.translationY = armTranslationY;
    }
}
