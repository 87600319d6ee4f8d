package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's Android library (com.facebook.react): Maven Central serves no version
 * whose API this code fits, and its native JavaScript engine cannot run here. Creating the context instantiates every package's native modules and view managers and registers them on the context; no JavaScript bundle runs, so the back button falls through to the activity.
 */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;

    private final List<ReactPackage> packages;

    private final String jsBundleFile;

    private final String bundleAssetName;

    private final String jsMainModuleName;

    private final boolean useDeveloperSupport;

    private final List<ReactInstanceEventListener> listeners = new ArrayList<>();

    private final List<ViewManager> viewManagers = new ArrayList<>();

    private volatile ReactApplicationContext currentReactContext;

    private boolean hasStartedCreatingInitialContext;

    private DefaultHardwareBackBtnHandler backBtnHandler;

    public ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
                                String bundleAssetName, String jsMainModuleName, boolean useDeveloperSupport) {
        this.application = application;
        this.packages = packages != null ? packages : new ArrayList<ReactPackage>();
        this.jsBundleFile = jsBundleFile;
        this.bundleAssetName = bundleAssetName;
        this.jsMainModuleName = jsMainModuleName;
        this.useDeveloperSupport = useDeveloperSupport;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    /**
     * Unlike React Native, which builds the context on a background thread and loads the
     * JavaScript bundle, this runs on the caller's thread, loads no bundle, and calls the
     * listeners before it returns.
     */
    public void createReactContextInBackground() {
        hasStartedCreatingInitialContext = true;
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            List<NativeModule> modules = reactPackage.createNativeModules(context);
            if (modules != null) {
                for (NativeModule module : modules) {
                    context.registerNativeModule(module);
                }
            }
            List<ViewManager> managers = reactPackage.createViewManagers(context);
            if (managers != null) {
                viewManagers.addAll(managers);
            }
        }
        for (NativeModule module : context.getNativeModules()) {
            module.initialize();
        }
        currentReactContext = context;
        for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
            listener.onReactContextInitialized(context);
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (currentReactContext != null) {
            currentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy(activity);
        }
        backBtnHandler = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentReactContext != null) {
            currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * React Native hands the press to JavaScript first; here it goes straight to the activity's
     * default back handling, and nothing happens if no host has resumed.
     */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * The intent is ignored here; React Native passes it on to the current context.
     */
    public void onNewIntent(Intent intent) {
    }

    public void destroy() {
        currentReactContext = null;
        hasStartedCreatingInitialContext = false;
    }
}
