/*
 * Hooks commercial features into app startup, running the base component's creation step before
 * registering the gift wall activity tracker with the application.
 */
package com.quavatro.cyvozo.business.commercial;

import android.app.Application;
import android.support.annotation.NonNull;

import com.cyvozo.gift.giftwall.config.GiftWallActivityTracker;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

/**
 * 商业组件初始化启动器
 */
public class CommercialInitializer extends LifeCycleComponent {

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        GiftWallActivityTracker.register(application);
    }
}
