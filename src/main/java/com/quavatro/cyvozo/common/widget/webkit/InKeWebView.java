/*
 * Builds a WebView subclass that configures itself as soon as it is built: both constructors reach
 * configureSettings, which applies view and WebSettings options, creates the JavaScript bridge and
 * registers it with the page, and appends an app suffix to the user agent. Zoom button display
 * depends on the device's multitouch features, storage goes to private app directories, and
 * file-URL and mixed-content rules are set through applyMixedContentSettings. On one matched
 * device and OS level, rendering switches to a software layer. setJsListener forwards callbacks to
 * the bridge made during construction.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.common.helper.WebViewUtils;
import com.quavatro.cyvozo.mechanism.config.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * WebView封装
 */

public class InKeWebView extends WebView {
    /**
     * Created once in configureSettings and registered with the page, then kept so setJsListener
     * can hand callbacks to it later.
     */
    private InKeJavaScript jsBridge;
    /**
     * Holds the latest listener passed to setJsListener, which replaces any earlier one.
     */
    private JsBridgeCallback jsListener;

    public InKeWebView(Context context) {
        // Delegates with null attributes so the one-argument path also runs configureSettings.
        this(context, null);
    }


    public InKeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so that getSettings and getContext are ready to use.
        configureSettings();
    }

    /**
     * 初始化配置
     */
    @SuppressLint("JavascriptInterface")
    private void configureSettings() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        this.setMapTrackballToArrowKeys(false);

        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings ws = this.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setJavaScriptEnabled(true);

        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The bridge gets both this view and its context.
        this.jsBridge = new InKeJavaScript(InKeWebView.this, this.getContext());
        // Page scripts reach the bridge under the name given here, and only because JavaScript was
        // enabled just above.
        this.addJavascriptInterface(jsBridge, "bliveJs");

        WebViewUtils.setup(this);

        /**
         * 设置自定义User-Agent字符串。
         */
        String uaString = ws.getUserAgentString() + " " + AppConfig
                .getUserAgentSuffix();
        // The stock agent string is kept, and a space plus the configured suffix is appended to
        // its end, so servers see the default agent followed by the app's marker.
        ws.setUserAgentString(uaString);

        final PackageManager packageManager = this.getContext().getPackageManager();
        // Test if device is using multitouch
        boolean supportsMultiTouch = packageManager
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        boolean supportsMultitouchDistinct = packageManager
                .hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        // Either feature counts, so a device reporting only the distinct-multitouch feature is
        // treated as multitouch.
        boolean multiTouchSupported = supportsMultiTouch || supportsMultitouchDistinct;
        // If yes, we can disable cursor display so the user won't have issue
        // with tapping links.
        if (multiTouchSupported) {
            // Built-in zoom stays enabled from the earlier call, so pinch still works and only the
            // on-screen buttons are hidden; devices without multitouch keep the buttons.
            ws.setDisplayZoomControls(false);
        } else {
            ws.setDisplayZoomControls(true);
        }

        //设置WebView的字体的大小。
        ws.setDefaultFontSize(16);
        //设置默认固定字体大小。
        ws.setDefaultFixedFontSize(13);
        //不阻止加载网络图片。
        ws.setBlockNetworkImage(false);
        //设置是否启用InKeWebView时需要初始焦点。
        ws.setNeedInitialFocus(false);
        //设置运行访问平滑过渡。
        ws.setEnableSmoothTransition(true);
        //禁止InKeWebView存取content内容。
        ws.setAllowContentAccess(false);
        //设置InKeWebView使用应用的接口缓存。
        ws.setAppCacheEnabled(true);
        //设置InKeWebView是否使用的数据库存储LocalStorage数据。
        ws.setDatabaseEnabled(true);
        //设置InKeWebView是否使用的数据API时DOM存储应该被启用。
        ws.setDomStorageEnabled(true);
        //设置InKeWebView使用它自己的布局算法，这使用了一个较宽的视图端口的页面渲染。
        ws.setUseWideViewPort(true);
        //禁止WebView存取文件内容。
        ws.setAllowFileAccess(false);

        //设置WebView是否采用高优先级解析。
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Applied to the same WebSettings instance after the other options, so its file-URL values
        // set the final state.
        applyMixedContentSettings(ws);

        //设置缓存大小
        ws.setAppCacheMaxSize(50 * 1024 * 1024);
        // The app cache and the database share one private directory; getDir creates it when it
        // does not exist yet.
        ws.setAppCachePath(this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath()); // API 7
        ws.setDatabasePath(this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath()); // API 5
        ws.setGeolocationDatabasePath(this.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath()); // API 5

        // 三星Galaxy S4 (Android 4.3) 上关闭硬件加速
        if (InKeWebView.isProblematicDevice() && AndroidFeatures.supportsLayerType) {
            try {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null); //关闭硬件加速
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * The bridge is assigned during construction, so a listener set after that reaches the bridge
     * right away.
     */
    public void setJsListener(JsBridgeCallback jsListener) {
        this.jsListener = jsListener;
        if (this.jsBridge != null) {
            this.jsBridge.setJsListener(this.jsListener);
        }

    }

    /**
     * setMixedContentMode(value)是5.0才引入的api
     * 兼容性处理
     *
     * @param webSettings
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyMixedContentSettings(WebSettings webSettings) {
        // The outer catch takes anything the calls below throw, so none of it escapes into the
        // constructor.
        try {
            // Direct calls are guarded by SDK level because these setters only exist from those
            // levels on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            //反射代码的方式是和上面的兼容性相等的
            java.lang.reflect.Method method = null;
            Class<?> cls = null;
            try {
                cls = webSettings.getClass();
                method = cls
                        .getMethod("setMixedContentMode", new Class[]{int.class});
                if (method != null) {
                    // The constant is boxed to an Integer here, and invoke unboxes it for the int
                    // parameter.
                    Object paramValue = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
                    method.invoke(webSettings, paramValue);
                }
            } catch (NoSuchMethodException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (SecurityException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (IllegalAccessException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (IllegalArgumentException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (InvocationTargetException e1) {
                ThrowableExtension.printStackTrace(e1);
            }

            try {
                // cls was assigned in the first block, and getClass does not throw, so it is set
                // here.
                java.lang.reflect.Method compatDialogConsModeMethod = cls
                        .getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                if (compatDialogConsModeMethod != null) {
                    compatDialogConsModeMethod.invoke(webSettings, false);
                }
            } catch (NoSuchMethodException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InvocationTargetException e) {
                ThrowableExtension.printStackTrace(e);
            }
            try {
                java.lang.reflect.Method compatDialogConsModeMethod1 = cls
                        .getMethod("setAllowFileAccessFromFileURLs", new Class[]{boolean.class});
                if (compatDialogConsModeMethod1 != null) {
                    compatDialogConsModeMethod1.invoke(webSettings, false);
                }
            } catch (NoSuchMethodException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InvocationTargetException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * True only when the model contains the given prefix, the manufacturer string matches exactly,
     * and the SDK level equals JELLY_BEAN_MR2 (API 18); a null model or manufacturer gives false.
     */
    private static boolean isProblematicDevice() {
        // equals is case-sensitive, so the manufacturer must match the literal exactly.
        boolean isGalaxyS4 = Build.MODEL != null && Build.MODEL.contains("GT-I95") && Build.MANUFACTURER != null && Build.MANUFACTURER.equals("samsung");

        boolean isJellyBeanMr2 = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;

        boolean is5LOLLIPOP = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        return isGalaxyS4 && isJellyBeanMr2;
    }
}
