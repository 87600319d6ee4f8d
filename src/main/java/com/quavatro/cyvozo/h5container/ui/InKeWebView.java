/*
 * Configures a JavaScript-enabled WebView at construction. init() reads a client version from the
 * app's manifest metadata and appends it, with a fixed suffix, to the default user agent. It also
 * turns off caching and file and content access, keeps DOM storage, database and app cache under
 * private app directories, and switches to a software layer on specific builds. enableCrossDomain
 * is called from init() but is public, so it can be run again on any WebSettings. loadUrl(String)
 * logs each URL before loading it.
 */
package com.quavatro.cyvozo.h5container.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.h5container.utils.WebviewSafeUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InKeWebView extends WebView {
    private static final String USER_AGENT = " Inke/1.0.6";

    public InKeWebView(Context context) {
        // Delegates so that both constructors run init() exactly once.
        this(context, null);
    }

    public InKeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void init() {
        String version = "";
        // Any failure reading the metadata, including a missing metaData bundle, lands in the
        // catch below. In debug builds it is rethrown and the view cannot be built; otherwise
        // version keeps its initial value and setup continues.
        try {
            PackageManager pm = ResourceUtils.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ResourceUtils.getPackageName(), PackageManager.GET_META_DATA);
            version = ai.metaData.getString("INKE_CLIENT_VERSION");
            Logger.info("客户端版本号: %s", version);
        } catch (Exception e) {
            if (ResourceUtils.isDebug()) {
                throw new RuntimeException("impossible", e);
            }
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setMapTrackballToArrowKeys(false);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebviewSafeUtil.removeSystemJsInterface(this);
        String oldUa = webSettings.getUserAgentString();
        // Builds the agent as default agent, space, version, then the suffix: a default agent X
        // with version 3.1 becomes "X 3.1 Inke/1.0.6".
        String newUa = oldUa + " " + version + USER_AGENT;
        webSettings.setUserAgentString(newUa);
        boolean supportMultiTouch = false;
        PackageManager pm = getContext().getPackageManager();
        // On-screen zoom buttons are shown only when the device reports neither multitouch
        // feature, so devices that can pinch get built-in zoom without the buttons.
        supportMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        webSettings.setDisplayZoomControls(!supportMultiTouch);
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setBlockNetworkImage(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Runs after the direct setAllowFileAccess(false) and before the storage paths are set; it
        // sets file-URL access and the mixed content mode.
        enableCrossDomain(webSettings);
        webSettings.setAppCacheMaxSize(50 * 1024 * 1024);
        // App cache and database share the same private "databases" directory, which getDir
        // creates if it is absent.
        webSettings.setAppCachePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // A software layer is used only when shouldDisableHardwareRenderInLayer matches and
        // AndroidFeatures.supportsLayerType is true. Any exception from setLayerType is printed,
        // and the view keeps its default layer.
        if (shouldDisableHardwareRenderInLayer() && AndroidFeatures.supportsLayerType) {
            try {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * True for a Samsung model whose name contains GT-I95 running API 18 (Jelly Bean MR2), or for
     * any device running API 22 (Lollipop MR1).
     */
    private static boolean shouldDisableHardwareRenderInLayer() {
        boolean isGalaxyS4 = Build.MODEL != null && Build.MODEL.contains("GT-I95") && Build.MANUFACTURER != null && Build.MANUFACTURER.equals("samsung");
        boolean isJellyBeanMr2 = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;
        boolean is5Lollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        return (isGalaxyS4 && isJellyBeanMr2) || is5Lollipop;
    }

    @Override
    public void loadUrl(String url) {
        // Only this single-argument overload is logged before it delegates to WebView.
        Logger.infoRecord(true, "h5container WebView loadUrl:%s", url);
        super.loadUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void enableCrossDomain(WebSettings settings) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Each reflective call below sits in its own try, so a missing or failing method
            // prints its stack trace and the next call still runs; the outer catch takes anything
            // else.
            Class clazz = null;
            try {
                clazz = settings.getClass();
                // getMethod finds only public methods, inherited ones included; on API levels
                // where the method does not exist, NoSuchMethodException is printed.
                Method method = clazz.getMethod("setMixedContentMode", int.class);
                if (method != null) {
                    method.invoke(settings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            } catch (NoSuchMethodException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (SecurityException e2) {
                ThrowableExtension.printStackTrace(e2);
            } catch (IllegalAccessException e3) {
                ThrowableExtension.printStackTrace(e3);
            } catch (IllegalArgumentException e4) {
                ThrowableExtension.printStackTrace(e4);
            } catch (InvocationTargetException e5) {
                ThrowableExtension.printStackTrace(e5);
            }
            try {
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(settings, false);
                }
            } catch (NoSuchMethodException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (SecurityException e2) {
                ThrowableExtension.printStackTrace(e2);
            } catch (IllegalAccessException e3) {
                ThrowableExtension.printStackTrace(e3);
            } catch (IllegalArgumentException e4) {
                ThrowableExtension.printStackTrace(e4);
            } catch (InvocationTargetException e5) {
                ThrowableExtension.printStackTrace(e5);
            }
            try {
                Method method = clazz.getMethod("setAllowFileAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(settings, false);
                }
            } catch (NoSuchMethodException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (SecurityException e2) {
                ThrowableExtension.printStackTrace(e2);
            } catch (IllegalAccessException e3) {
                ThrowableExtension.printStackTrace(e3);
            } catch (IllegalArgumentException e4) {
                ThrowableExtension.printStackTrace(e4);
            } catch (InvocationTargetException e5) {
                ThrowableExtension.printStackTrace(e5);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
