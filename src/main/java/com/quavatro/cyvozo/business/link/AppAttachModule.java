/*
 * Hooks the app attach stage but only calls the base AppModule onAppAttach, adding no behaviour of
 * its own.
 */
package com.quavatro.cyvozo.business.link;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.AppModule;

public class AppAttachModule extends AppModule {
    @Override
    public void onAppAttach(@NonNull Context context) {
        super.onAppAttach(context);
    }
}
