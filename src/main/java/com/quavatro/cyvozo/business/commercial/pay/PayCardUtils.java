package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;

import java.util.List;

/**
 * Helpers of the charge lists.
 */
public class PayCardUtils {

    /**
     * Where the product the server chose as default stands in the list; the first one when the
     * list has no product of that id (or is empty).
     */
    public static int findDefaultPosition(List<PaymentInfo> payments, int defaultId) {
        if (payments != null) {
            for (int i = 0; i < payments.size(); i++) {
                PaymentInfo payment = payments.get(i);
                if (payment != null && payment.id == defaultId) {
                    return i;
                }
            }
        }
        return 0;
    }
}
