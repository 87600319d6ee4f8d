/*
 * Bundles a SplashModel, its Bitmap and a hasData flag, all public and set together by the
 * constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

import android.graphics.Bitmap;

import com.quavatro.cyvozo.business.commercial.launcher.entity.SplashModel;

public class SplashDownSuccessEvent {
    public SplashModel splash;
    public Bitmap bitmap;
    public boolean hasData;

    public SplashDownSuccessEvent(SplashModel splash, Bitmap bitmap, boolean hasData) {
        this.splash = splash;
        this.bitmap = bitmap;
        this.hasData = hasData;
    }

    /**
     * Lists all three fields using each object's own toString; string concatenation prints a null
     * field as the text null.
     */
    @Override
    public String toString() {
        return "SplashDownSuccessEvent{" +
                "splash=" + splash +
                ", bitmap=" + bitmap +
                ", hasData=" + hasData +
                '}';
    }
}
