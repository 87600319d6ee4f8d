/*
 * Opens the recharge flow either as a full activity or as a charge-card dialog. Both entry points
 * share one static one-second debounce, so a second tap within a second of an accepted tap does
 * nothing.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.commercial.pay.ui.ChargeActivity;
import com.quavatro.cyvozo.business.commercial.pay.ui.dialog.ChargeCardDialog;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;

public class ChargeRouter implements ChargeService {
    /**
     * A value of -1 means nothing has been opened yet. The field is static, so the window spans
     * both methods and every instance: opening the dialog also blocks the activity for a second.
     */
    private static long lastClickTime = -1;
    private static final long delayWindow = 1000;

    @Override
    public void openRecharge(@NonNull Context context, String enter_type, String charge_type) {
        long curTime = System.currentTimeMillis();
        // Example: if the last accepted open was at 5000 ms, a tap at 5600 is ignored (600 < 1000)
        // and a tap at 6000 passes.
        if (lastClickTime == -1 || curTime - lastClickTime >= delayWindow) {
            // Only accepted taps update the timestamp, so ignored taps never extend the window.
            lastClickTime = System.currentTimeMillis();
            Intent intent = new Intent(context, ChargeActivity.class);
            intent.putExtra("enter_type", enter_type);
            intent.putExtra("charge_type", charge_type);
            ActivityStarter.startActivity(context, intent);
        }
    }

    @Override
    public void openChargeFrom(@NonNull Context context, String enterType, String chargeType) {
        long curTime = System.currentTimeMillis();
        if (lastClickTime == -1 || curTime - lastClickTime >= delayWindow) {
            lastClickTime = System.currentTimeMillis();
            ChargeCardDialog chargeCardDialog = new ChargeCardDialog(context, enterType, chargeType);
            chargeCardDialog.showSafely();

        }
    }
}
