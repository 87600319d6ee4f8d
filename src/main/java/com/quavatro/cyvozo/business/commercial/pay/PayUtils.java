/*
 * Helpers for payment screens. handleMoreItemClick sends a "more" payment item to an installed
 * app, an in-app link or a browser page, using isAppInstalled and the two private openers.
 * indexOfPaymentInfo finds which option to preselect.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.link.LinkSchemeChecker;

import java.util.ArrayList;
import java.util.List;

public class PayUtils {

    /**
     * Scans the full installed-package list with flags 0. Returns false when the context, the
     * package manager or the list is null.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        if (context == null) return false;

        PackageManager pm = context.getPackageManager();
        if (pm == null) return false;

        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos == null) return false;
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            // A null entry ends the scan with false, even if a later entry would match.
            if (packageInfo == null) {
                return false;
            }
            String name = packageInfo.packageName;
            // A null packagename argument never matches, so the result is false.
            if (name.equals(packagename)) {
                return true;
            }
        }
        return false;
    }

    private static void openBrowserUrl(Context context, String uriString) {
        // Nothing opens when the url is null or empty. This includes a missing fallback passed in
        // by openAppOrFallback.
        if (context == null || uriString == null || uriString.isEmpty()) return;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(uriString);
        intent.setData(contentUrl);
        ActivityStarter.startActivity(context, intent);
    }

    private static void openAppOrFallback(Context context, String uriString, String fallback) {
        if (context == null) return;
        if (uriString == null || uriString.isEmpty()) {
            openBrowserUrl(context, fallback);
            return;
        }
        // The intent gets data but no action, so the system resolves it from the uri alone.
        Intent intent = new Intent();
        Uri contentUrl = Uri.parse(uriString);
        intent.setData(contentUrl);
        // Any exception thrown while starting the activity is printed, and the fallback url is
        // opened in the browser instead.
        try {
            ActivityStarter.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            openBrowserUrl(context, fallback);
        }
    }

    /**
     * Routing order: if a package name is set, an installed app gets router_url with web_url as
     * fallback, otherwise web_url opens in the browser. With no package name, an in-app router_url
     * is opened with point appended, any other router_url falls to web_url, and without router_url
     * only web_url is tried.
     */
    public static void handleMoreItemClick(final Context context, final PaymentMoreShowModel paymentMoreShowModel, int point) {
        final String package_name = paymentMoreShowModel.package_name;
        final String router_url = paymentMoreShowModel.router_url;
        final String web_url = paymentMoreShowModel.web_url;
        if (package_name != null && !package_name.isEmpty()) {
            boolean isInstall = PayUtils.isAppInstalled(context, package_name);
            if (isInstall) {
                PayUtils.openAppOrFallback(context, router_url, paymentMoreShowModel.web_url);
            } else {
                PayUtils.openBrowserUrl(context, paymentMoreShowModel.web_url);
            }
        } else {
            if (router_url != null && !router_url.isEmpty()) {
                if (LinkSchemeChecker.isBliveLink(router_url)) {
                    // Example: router_url "…/pay?x=1" with point 3 becomes "…/pay?x=1&point=3".
                    String url = router_url + "&point=" + point;
                    UrlRouter.openLink(context, url, null);
                } else {
                    PayUtils.openBrowserUrl(context, web_url);
                }
            } else {
                if (web_url != null && !web_url.isEmpty()) {
                    PayUtils.openBrowserUrl(context, web_url);
                }
            }
        }
    }


    /**
     * Returns the position of the first info whose id equals defaultId, or 0 when none match or
     * the list is empty. Example: ids [5,7,9] with defaultId 7 gives 1, and defaultId 4 gives 0.
     */
    public static int indexOfPaymentInfo(ArrayList<PaymentInfo> infos, int defaultId) {
        for (PaymentInfo info : infos) {
            if (defaultId == info.id)
                return infos.indexOf(info);
        }
        return 0;
    }


}
