/*
 * Provides the web kit launcher service by passing the context and parameters to the web
 * activity's openLink.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

public class WebLinkService implements WebKitLauncher {
    @Override
    public void open(@NonNull Context from, @NonNull WebKitParam parma) {
        // Opening a link is handed entirely to InKeWebActivity.openLink, with the same from
        // context and parma.
        InKeWebActivity.openLink(from, parma);
    }
}
