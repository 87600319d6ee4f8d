/*
 * Registers GiftWallActivityTracker with the Application at app creation, once the base AppModule
 * handling of onAppCreate has run.
 */
package com.quavatro.cyvozo.business.commercial;

import android.app.Application;
import android.support.annotation.NonNull;

import com.cyvozo.gift.giftwall.config.GiftWallActivityTracker;
import com.quavatro.cyvozo.mechanism.AppModule;

public class CommercialModule extends AppModule {
    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        GiftWallActivityTracker.register(application);
    }
}
