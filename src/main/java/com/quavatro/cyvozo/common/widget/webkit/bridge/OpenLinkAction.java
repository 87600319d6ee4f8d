/*
 * Opens a URL requested by a web page, either in an external browser or in the app's own web
 * screen. parseParams maps the action JSON onto an OpenLinkModel. execute does nothing unless the
 * model, its data and a non-empty url are all present, and then it branches on the openInBrowser
 * flag.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.JsBridgeAction;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.OpenLinkModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

public class OpenLinkAction extends JsBridgeAction {

    OpenLinkModel openLinkModel;

    public OpenLinkAction(String actionJson, JsBridgeCallback jsListener) {
        super(actionJson, jsListener);
    }

    @Override
    public void parseParams() {
        openLinkModel = SafeJsonUtils.fromJson(actionStr, OpenLinkModel.class);
    }

    @Override
    public void execute() {
        if (openLinkModel != null && openLinkModel.data != null && !TextUtils.isEmpty(openLinkModel.data.url)) {
            if (openLinkModel.data.openInBrowser) {
                try {
                    Uri uri = Uri.parse(openLinkModel.data.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the target is chosen only from the URI
                    // and the BROWSABLE category.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContexts.getAppContext().startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show("跳转到浏览器失败");
                    e.printStackTrace();
                }
            } else if (isWebUrl(openLinkModel.data.url)) {
                WebKitParam webKitParam = new WebKitParam(openLinkModel.data.url, false);
                webKitParam.setFrom("js_openlink");
                InKeWebActivity.openLink(AppContexts.getAppContext(), webKitParam);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
