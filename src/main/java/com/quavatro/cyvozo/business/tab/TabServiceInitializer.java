package com.quavatro.cyvozo.business.tab;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.tabsdk.TabViewFactory;

public class TabServiceInitializer extends AppModule {

    @Override
    public void onAppAttach(@NonNull Context context) {
        super.onAppAttach(context);

        // Registers a supplier, not an instance. Each get() on the inner supplier builds a new
        // TalentTabProvider; the memoizing wrapper keeps the first one.
        ServiceCenter.register(TabViewFactory.class, Suppliers.memoize(Suppliers.synchronizedSupplier(new Supplier<TabViewFactory>() {
            @Override
            public TabViewFactory get() {
                return createTabSdk();
            }

            public TabViewFactory createTabSdk() {
                return new TalentTabProvider();
            }

        })));
    }
}
