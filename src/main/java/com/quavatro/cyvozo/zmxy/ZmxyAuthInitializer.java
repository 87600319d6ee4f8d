/*
 * At application start, runs the AppModule base setup and then registers ZmxyAuthResultHandler
 * with Router under "zmxy".
 */
package com.quavatro.cyvozo.zmxy;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.route.Router;

public class ZmxyAuthInitializer extends AppModule {

    @Override
    public void onAppCreate(@NonNull Application application) {
        super.onAppCreate(application);
        Router.register("zmxy", new ZmxyAuthResultHandler());
    }
}
