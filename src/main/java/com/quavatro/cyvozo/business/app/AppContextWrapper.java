/*
 * A LifeCycleComponent subclass whose attachContext override only forwards to the superclass and
 * adds nothing.
 */
package com.quavatro.cyvozo.business.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

public class AppContextWrapper extends LifeCycleComponent {
    @Override
    public void attachContext(@NonNull Context context) {
        super.attachContext(context);
    }
}
