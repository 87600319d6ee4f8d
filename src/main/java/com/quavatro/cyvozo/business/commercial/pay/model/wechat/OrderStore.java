package com.quavatro.cyvozo.business.commercial.pay.model.wechat;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;

/**
 * Keeps the WeChat orders that were created and not yet confirmed, by order id, so that the
 * result of a payment can still be matched after the app was in the background.
 */
public class OrderStore {
    private static final String PREFS = "commercial_wx_orders";
    private static volatile OrderStore instance;
    private final SharedPreferences preferences;

    private OrderStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static OrderStore getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderStore.class) {
                if (instance == null) {
                    instance = new OrderStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores the order's prepay id under its order id; an order without id is not stored.
     */
    public void save(WxPaymentCreateModel model) {
        if (model == null || model.order == null) {
            return;
        }
        preferences.edit().putString(model.order, model.prepayid == null ? "" : model.prepayid).apply();
    }
}
