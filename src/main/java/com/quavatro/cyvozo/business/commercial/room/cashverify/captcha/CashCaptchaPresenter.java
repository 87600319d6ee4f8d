/*
 * Loads a captcha image for a CaptchaView. Each requestCaptcha call makes a new id, cancels the
 * previous subscription, decodes the returned base64 PNG on an IO thread, and shows the result on
 * the main thread. A failed response, a captchaId that does not match, or data that is missing or
 * not PNG gives a null bitmap. The view receives that null as well. The subscription field is the
 * only state kept between calls.
 */
package com.quavatro.cyvozo.business.commercial.room.cashverify.captcha;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.cyvozo.business.commercial.room.cashverify.CashVerifyNetManager;
import com.quavatro.cyvozo.business.commercial.room.cashverify.entity.CashVerifyEntity;
import com.quavatro.cyvozo.business.commercial.room.cashverify.view.CaptchaView;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CashCaptchaPresenter {

    private static final String TAG = CashVerifyNetManager.class.getSimpleName();

    private CaptchaView view;

    private Subscription subscription;

    public CashCaptchaPresenter(CaptchaView view) {
        this.view = view;
    }

    public void requestCaptcha() {
        final String id = buildCaptchaId();
        // Cancelling the earlier chain stops it from reaching the view, so a slow earlier reply
        // cannot overwrite the captcha shown for this request.
        cancelPendingRequest();

        subscription = CashVerifyNetManager
                .fetchCaptcha(id)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Bitmap>() {
                    @Override
                    public Bitmap call(Object obj) {
                        return toBitmap((ObjectResponse<CashVerifyEntity>) obj);
                    }

                    public Bitmap toBitmap(ObjectResponse<CashVerifyEntity> response) {
                        if (response != null && response.isSuccess()) {
                            CashVerifyEntity cashVerifyEntity = response.getData();
                            if (cashVerifyEntity == null) {
                                return null;
                            }

                            // ignore responses that belong to an older captcha request
                            String capId = cashVerifyEntity.captchaId;
                            // Each request's closure holds its own id, so a reply counts only if
                            // it names the same id this request sent.
                            if (!id.equals(capId)) {
                                return null;
                            }

                            String data = cashVerifyEntity.data;
                            if (TextUtils.isEmpty(data)) {
                                return null;
                            }

                            // Only PNG data URIs are accepted, and any other prefix gives null.
                            // startsWith makes sure the prefix sits at index 0, so replaceFirst
                            // strips exactly that prefix.
                            if (data.startsWith("data:image/png;base64,")) {
                                return decodeBitmap(data.replaceFirst("data:image/png;base64,", ""));
                            }

                        }
                        return null;
                    }


                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        showCaptcha((Bitmap) obj);
                    }

                    public void showCaptcha(Bitmap bitmap) {
                        if (view != null) {
                            view.showCaptcha(bitmap, id);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber(""));


    }

    private void cancelPendingRequest() {
        if (subscription != null) {
            // Unsubscribes only when the previous subscription is still active. On the first call
            // the field is null and nothing happens.
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }


    private String buildCaptchaId() {
        // Concatenates the current millis and the uid with no separator. For example,
        // 1234567890123 and uid 42 give "123456789012342". Two calls in the same millisecond by
        // the same user produce the same id.
        return "" + System.currentTimeMillis() + UserManager.getInstance().getUid();
    }

    private Bitmap decodeBitmap(String encodeString) {
        Bitmap bitmap = null;
        // Empty input returns null without decoding. Android's Base64.decode throws
        // IllegalArgumentException on malformed input, and BitmapFactory.decodeByteArray returns
        // null for bytes it cannot decode.
        if (!TextUtils.isEmpty(encodeString)) {
            byte[] bytes = Base64.decode(encodeString, Base64.DEFAULT);
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return bitmap;
    }


}
