/*
 * App module that registers a web kit launcher when the app attaches and sets up cookie syncing
 * when the app is created on older platforms.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieSyncManager;

import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitLauncher;

public class WebkitAppInit extends AppModule {
    @Override
    public void onAppAttach(@NonNull Context base) {
        super.onAppAttach(base);
        // Following the Guava pattern, the synchronized supplier guards creation and memoize keeps
        // the first result, so WebLinkService is built on first lookup and then reused.
        ServiceCenter.register(WebKitLauncher.class, Suppliers.memoize(Suppliers.synchronizedSupplier(new Supplier() {
            @Override
            public Object get() {
                return createLauncher();
            }

            public WebKitLauncher createLauncher() {
                return new WebLinkService();
            }
        })));
    }

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        // CookieSyncManager only needs creating below API 21, because from Lollipop on
        // CookieManager syncs by itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                CookieSyncManager.createInstance(app);
            } catch (Exception e) {

            }
        }
    }
}
