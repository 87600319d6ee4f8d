/*
 * Sets up React Native at application level from onAppCreate. It registers the activity tracker
 * and the page lifecycle events, logs each React marker at debug level, and gives React Native's
 * networking module an OkHttp client derived from the app's shared client. It then begins building
 * the shared host's React context in the background, ahead of the first React page.
 */
package com.quavatro.cyvozo.rn;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;

public class ReactAppLifecycle extends AppModule {
    @Override
    public void onAppAttach(@NonNull Context context) {
        super.onAppAttach(context);
    }

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);

        CurrentActivityTracker.registerCallbacks(application);
        ReactPageEvents.registerLifecycleCallbacks(application);

        ReactMarker.addListener(new ReactMarker.MarkerListener() {
            @Override
            public void logMarker(ReactMarkerConstants name, @Nullable String tag, int instanceKey) {
                Log.d("REACT", "<react marker>: name = [" + name + "], tag = [" + tag + "], instanceKey = [" + instanceKey + "]");
            }
        });

        OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory() {
            @Override
            public OkHttpClient createNewNetworkModuleClient() {
                // Starting from the shared client carries its settings over. A zero value disables
                // each OkHttp timeout, and React's cookie jar container replaces the shared jar so
                // the networking module can manage cookies.
                OkHttpClient.Builder client = OkHttpClientHolder.getClient().newBuilder()
                        .connectTimeout(0, TimeUnit.MILLISECONDS)
                        .readTimeout(0, TimeUnit.MILLISECONDS)
                        .writeTimeout(0, TimeUnit.MILLISECONDS)
                        .cookieJar(new ReactCookieJarContainer());
                // enableTls12OnPreLollipop turns on TLS 1.2 only on Android releases before
                // Lollipop.
                return OkHttpClientProvider
                        .enableTls12OnPreLollipop(client)
                        .build();
            }
        });

        warmUpReactContext();
    }

    private void warmUpReactContext() {
        long bt = System.currentTimeMillis();
        ReactInstanceManager reactInstanceManager = InkeReactHost.getInstance().getReactInstanceManager();
        // Skipped once the manager has begun creating its first context, so a second call does not
        // start another creation. The logged cost covers only this call, because creation
        // continues in the background.
        if(!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        long time = System.currentTimeMillis() - bt;
        Logger.infoRecord(true, "ReactApplication warmUp cost: " + time + "");
    }
}
