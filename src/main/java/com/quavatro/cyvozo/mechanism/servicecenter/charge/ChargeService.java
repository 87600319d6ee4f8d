package com.quavatro.cyvozo.mechanism.servicecenter.charge;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Only the Context is marked non-null in either method.
 */
public interface ChargeService {
    void openChargeFrom(@NonNull Context context, String from, String key);

    void openRecharge(@NonNull Context context, String from, String key);
}
