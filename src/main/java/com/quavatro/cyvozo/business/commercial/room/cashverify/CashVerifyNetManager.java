/*
 * Requests a character captcha by POSTing, through HttpHelper, a request that carries the caller's
 * id and a fixed set of rendering settings. The reply comes back as an Observable of
 * CashVerifyEntity responses.
 */
package com.quavatro.cyvozo.business.commercial.room.cashverify;

import com.quavatro.cyvozo.business.commercial.room.cashverify.entity.CashVerifyEntity;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpHelper;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.Serializable;

import rx.Observable;

public class CashVerifyNetManager {

    /**
     * Rendering settings sent with each request: a 310 by 88 captcha of six characters, with every
     * noise and line option turned off. The fields are package-private and are not changed
     * anywhere here.
     */
    public static class ConfigCharacter implements Serializable {
        int Height = 88;
        int Width = 310;
        int Mode = 2;
        int ComplexOfNoiseText = 0;
        int ComplexOfNoiseDot = 0;
        boolean IsUseSimpleFont = true;
        boolean IsShowHollowLine = false;
        boolean IsShowNoiseDot = false;
        boolean IsShowNoiseText = false;
        boolean IsShowSlimeLine = false;
        boolean IsShowSineLine = false;
        int CaptchaLen = 6;
    }

    public static Observable<ObjectResponse<CashVerifyEntity>> fetchCaptcha(String id) {

        final GetCashVerifyReq getCashVerifyReq = new GetCashVerifyReq();
        // CashCaptchaPresenter later compares the captchaId in the response against this same id.
        // VerifyValue is left unset.
        getCashVerifyReq.Id = id;
        ObjectResponse<CashVerifyEntity> rspInkeDefault = new ObjectResponse<>(CashVerifyEntity.class);
        return HttpHelper.requestPost(getCashVerifyReq, rspInkeDefault, null, (byte) 0);

    }

    @RequestAnnotations.ApiEndpoint(path = "CASH_REDPACKET_CAPTCHA_GET", builder = InkeDefaultURLBuilder.class)
    private static class GetCashVerifyReq extends ParamEntity {
        String CaptchaType = "character";  //验证码类型
        String Id; //验证码ID
        String VerifyValue; //验证码
        /**
         * Each request gets its own ConfigCharacter, filled with the defaults above.
         */
        ConfigCharacter ConfigCharacter = new ConfigCharacter();
    }
}
