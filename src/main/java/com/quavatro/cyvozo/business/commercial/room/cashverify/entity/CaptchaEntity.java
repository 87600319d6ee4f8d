/*
 * Holds a captcha answer to be sent as JSON: the captcha id, the typed value, a type defaulting to
 * "character", and character settings.
 */
package com.quavatro.cyvozo.business.commercial.room.cashverify.entity;

import com.quavatro.cyvozo.business.commercial.room.cashverify.CashVerifyNetManager;

import java.io.Serializable;

public class CaptchaEntity implements Serializable {
    public CashVerifyNetManager.ConfigCharacter ConfigCharacter = new CashVerifyNetManager.ConfigCharacter();
    public String Id;
    public String CaptchaType = "character";
    public String VerifyValue;

}
