/*
 * Sets up the web module at two points in the app's lifecycle. When the context is attached, it
 * registers a WebService supplier with the ServiceCenter. The supplier is memoized and
 * synchronized, so WebServiceImpl is created lazily on first request and only once, even when
 * several threads ask at the same time. When the app is created on versions before Lollipop, it
 * creates the CookieSyncManager instance, which must exist before getInstance is used.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieSyncManager;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebService;

/**
 * define this module init
 */
public class WebModuleInitializer extends LifeCycleComponent {

    @Override
    public void attachContext(@NonNull Context context) {
        super.attachContext(context);
        //register web service implementation
        ServiceCenter.register(WebService.class, Suppliers.memoize(Suppliers.synchronizedSupplier(new Supplier() {
            @Override
            public Object get() {
                return createWebService();
            }

            // Called only through get(), so the memoizing wrapper governs how often it runs.
            public WebService createWebService() {
                return new WebServiceImpl();
            }
        })));

    }

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        // From Lollipop on, WebView syncs cookies itself and this setup is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //be safe to setup webkit support
            try {
                CookieSyncManager.createInstance(application);
            } catch (Exception e) {
            }
        }
    }


}
