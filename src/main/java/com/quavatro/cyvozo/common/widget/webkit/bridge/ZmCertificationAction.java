/*
 * Opens the URL carried in a ZmCertificationModel in the app's own web screen. parseParams maps
 * the action JSON onto the model. execute opens data.url only when the model, its data and the
 * callback are all present and the URL is http or https.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ZmCertificationModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

public class ZmCertificationAction extends JsBridgeAction {

    ZmCertificationModel zmModel;

    public ZmCertificationAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        zmModel = SafeJsonUtils.fromJson(actionStr, ZmCertificationModel.class);
    }

    @Override
    public void execute() {
        // The callback is never called here, yet a null callback still keeps the page from
        // opening.
        if (zmModel != null && jsListener != null && zmModel.data != null && isWebUrl(zmModel.data.url)) {
            WebKitParam webKitParam = new WebKitParam(zmModel.data.url, false);
            InKeWebActivity.openLink(AppContexts.getAppContext(), webKitParam);
        }
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
