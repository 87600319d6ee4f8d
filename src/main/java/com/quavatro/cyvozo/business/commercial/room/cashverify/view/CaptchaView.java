/*
 * Receives a loaded captcha image together with the id it belongs to.
 */
package com.quavatro.cyvozo.business.commercial.room.cashverify.view;

import android.graphics.Bitmap;

public interface CaptchaView {
    void showCaptcha(Bitmap  bitmap ,String captchaId);
}
