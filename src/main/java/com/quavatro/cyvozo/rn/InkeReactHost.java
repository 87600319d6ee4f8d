/*
 * Provides the app's single React Native host. It registers the patch, IK and linear-gradient
 * packages, turns developer support off, uses "index" as the main module, and loads the JS bundle
 * from a local file supplied by ReactBundleUpdater. Once a React context is initialised,
 * exceptions from native module calls are shown as a toast and reported to Bugly. If the current
 * activity is an InkeReactActivity, it is also closed.
 */
package com.quavatro.cyvozo.rn;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.shell.MainPackageConfig;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.common.util.toast.ToastUtils;
import com.quavatro.cyvozo.react.update.ReactBundleUpdater;
import com.quavatro.cyvozo.rn.modules.ReactIKPackage;
import com.quavatro.cyvozo.rn.modules.fresco.ImagePipelineConfigFactory;
import com.quavatro.cyvozo.rn.modules.linearGradient.LinearGradientPackage;
import com.quavatro.cyvozo.rn.patch.PatchPackage;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class InkeReactHost extends ReactNativeHost {

    private static final InkeReactHost INSTANCE = new InkeReactHost();

    // Sentinel meaning the bundle path has not been resolved yet
    private String cachedBundlePath = "***&&&&***";

    private InkeReactHost() {
        super(AppContextUtils.getApplication());
    }

    public static InkeReactHost getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new PatchPackage(createMainPackageConfig()),
                new ReactIKPackage(),
                new LinearGradientPackage()
        );
    }

    /**
     * Supplies the Fresco image pipeline configuration to PatchPackage through MainPackageConfig.
     */
    private MainPackageConfig createMainPackageConfig() {
        return new MainPackageConfig.Builder()
                .setFrescoConfig(ImagePipelineConfigFactory.createImagePipelineConfig())
                .build();
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        ReactInstanceManager mReactInstanceManager = super.createReactInstanceManager();
        // The listener is attached when the manager is built, so contexts the manager initialises
        // afterwards get the exception handler.
        mReactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                context.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                    @Override
                    public void handleException(Exception e) {
                        reportException(e);
                    }
                });
            }
        });
        return mReactInstanceManager;
    }

    private void reportException(Exception e) {
        ToastUtils.show(e.getMessage());
        // The exception is wrapped with a fixed "ReactNativeException" message as its cause. Only
        // an InkeReactActivity is finished, so a React page shown by a ReactFragment in another
        // activity stays open. A missing context or activity skips this step.
        CrashReport.postCatchedException(new RuntimeException("ReactNativeException", e));
        ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null) {
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
                if (activity instanceof InkeReactActivity) {
                    activity.finish();
                }
            }
        }
    }

    @Nullable
    @Override
    protected String getJSBundleFile() {
        return resolveJsBundleFile();
    }

    private String resolveJsBundleFile() {
        String path;
        // The file lookup runs while the field still holds the sentinel. Once a path is found it
        // is cached and returned on later calls without asking ReactBundleUpdater again. With no
        // valid local file, the result is null, and the base ReactNativeHost then loads the asset
        // named by getBundleAssetName.
        if (!HashUtils.isEqual("***&&&&***", cachedBundlePath)) {
            path = cachedBundlePath;
        } else {
            File localRnFilePath = ReactBundleUpdater.getInstance().getValidLocalBundleFile();
            if (localRnFilePath != null) {
                path = localRnFilePath.getAbsolutePath();
                cachedBundlePath = path;
            } else {
                path = null;
                cachedBundlePath = null;
            }
        }
        return path;
    }

    @Nullable
    @Override
    protected String getBundleAssetName() {
        return super.getBundleAssetName();
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

}
