/*
 * Contract for fetching the active event asynchronously and reporting the outcome through the
 * given HttpCallback.
 */
package com.quavatro.cyvozo.business.commercial.gain.activate.model;

import com.quavatro.cyvozo.business.commercial.gain.activate.entity.ActiveEventModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface ActiveEventLoader {
    void loadActiveEvent(HttpCallback<ActiveEventModel> httpCallback);
}
