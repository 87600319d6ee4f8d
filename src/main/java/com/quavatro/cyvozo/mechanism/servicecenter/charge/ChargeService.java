/*
 * Implementers supply openChargeFrom and openRecharge. The three default methods openChargePage,
 * openCharge and gotoCharge each forward their context, from and key unchanged to openChargeFrom,
 * so overriding openChargeFrom changes all three at once.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.charge;

import android.content.Context;
import android.support.annotation.NonNull;

public interface ChargeService {
    void openChargeFrom(@NonNull Context context, String from, String key);

    void openRecharge(@NonNull Context context, String from, String key);

    /**
     * The charge page, opened from from (the screen) for key (what was tapped).
     */
    default void openChargePage(@NonNull Context context, String from, String key) {
        openChargeFrom(context, from, key);
    }

    default void openCharge(@NonNull Context context, String from, String key) {
        openChargeFrom(context, from, key);
    }

    default void gotoCharge(@NonNull Context context, String from, String key) {
        openChargeFrom(context, from, key);
    }
}
