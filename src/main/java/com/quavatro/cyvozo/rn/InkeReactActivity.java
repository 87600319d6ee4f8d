/*
 * Hosts one React Native component per activity instance. start packs a component name and a
 * launch-options bundle into the intent, and onCreate reads them back to build an
 * InkeReactDelegate that mounts the component. Lifecycle, key, back, new-intent, permission and
 * activity-result calls are forwarded to that delegate, and fall back to platform behaviour when
 * the delegate reports the event unhandled. The activity also keeps one share-dialog reference,
 * and opens a new dialog only when none is showing.
 */
package com.quavatro.cyvozo.rn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.widget.share.QqShareItem;
import com.quavatro.cyvozo.widget.share.QzoneShareItem;
import com.quavatro.cyvozo.widget.share.ShareDialog;
import com.quavatro.cyvozo.widget.share.ShareItem;
import com.quavatro.cyvozo.widget.share.SinaWeiboShareItem;
import com.quavatro.cyvozo.widget.share.WeixinMomentShareItem;
import com.quavatro.cyvozo.widget.share.WeixinShareItem;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Activity for a single React page.
 */
public class InkeReactActivity extends Activity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    public static void start(@NonNull Context context, @NonNull String componentName, @NonNull Bundle launchOptions) {
        Contracts.assertCondition(!TextUtils.isEmpty(componentName));
        // An empty or null componentName only logs a warning with the caller's stack trace; no
        // intent is sent.
        if (TextUtils.isEmpty(componentName)) {
            Logger.warnRecord(true, "<ReactActivity> start, " +
                    "but componentName is Empty. murderer: %s", Log.getStackTraceString(new RuntimeException("TRACE")));
        } else {
            Intent starter = new Intent(context, InkeReactActivity.class);
            // These extra keys must match the ones read back by getMainComponentName and
            // getLaunchOptions2.
            starter.putExtra("COMPONENT_NAME", componentName);
            starter.putExtra("LAUNCH_OPTIONS", launchOptions);
            ActivityStarter.startActivity(context, starter);
        }
    }

    @Nullable
    private String getMainComponentName() {
        return getIntent().getStringExtra("COMPONENT_NAME");
    }

    @NonNull
    private Bundle getLaunchOptions2() {
        // Returns the bundle that start stored. InkeReactDelegate also accepts null and then uses
        // only the page properties.
        return getIntent().getBundleExtra("LAUNCH_OPTIONS");
    }

    /**
     * Builds its launch options from the page properties of ReactPageEvents, with the caller's
     * bundle merged on top. Bundle.putAll overwrites, so a caller's "platform" entry replaces
     * "Android".
     */
    static class InkeReactDelegate extends ReactActivityDelegate {
        private final Bundle launchOptions;

        InkeReactDelegate(Activity activity, @Nullable String mainComponentName, @Nullable Bundle launchOptions) {
            super(activity, mainComponentName);
            Bundle initialProperties = ReactPageEvents.createPageProperties(activity);
            if (launchOptions != null) {
                initialProperties.putAll(launchOptions);
            }
            this.launchOptions = initialProperties;
        }

        /**
         * The base delegate hands this bundle to the root component as its initial props. It is
         * built once, in the constructor.
         */
        @Nullable
        @Override
        protected Bundle getLaunchOptions() {
            return launchOptions;
        }

        /**
         * This override and the ones below only defer to ReactActivityDelegate.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }

        @Override
        protected void onResume() {
            super.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        protected void loadApp(String appKey) {
            super.loadApp(appKey);
        }

        @Override
        protected ReactNativeHost getReactNativeHost() {
            return super.getReactNativeHost();
        }
    }

    private InkeReactDelegate reactDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every other callback dereferences reactDelegate, so it must exist before the delegate's
        // own onCreate mounts the component.
        reactDelegate = new InkeReactDelegate(this, getMainComponentName(), getLaunchOptions2());
        reactDelegate.onCreate(savedInstanceState);
        Logger.infoRecord(true, "ReactActivity create: %s", getMainComponentName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactDelegate.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a slide to the right. It is set after
        // super.finish, where the platform applies a pending transition.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactDelegate.onDestroy();
        Logger.infoRecord(true, "InkeReactActivity destroy: %s", getMainComponentName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the delegate and any open share dialog receive every result; request codes are not
        // filtered here.
        reactDelegate.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.onShareResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return reactDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // React Native calls invokeDefaultOnBackPressed when JS does not consume the press. That
        // callback goes straight to the platform, because passing it back through the delegate
        // would loop.
        if (!reactDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The platform's own handling runs only if the delegate does not consume the intent.
        if (!reactDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Requests from React Native modules go through the delegate, which keeps the listener and
        // completes it in onRequestPermissionsResult.
        reactDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        reactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set while a dialog from showShareDialog is open, and cleared by that dialog's dismiss
     * listener.
     */
    private ShareDialog shareDialog;

    public void showShareDialog(Object shareData) {
        // A call while the dialog is visible is ignored, so repeated taps do not stack dialogs.
        if (shareDialog == null || !shareDialog.isShowing()) {
            List<ShareItem> supportedShareChannels = Arrays.<ShareItem>asList(
                    new SinaWeiboShareItem(),
                    new WeixinShareItem(),
                    new WeixinMomentShareItem(),
                    new QqShareItem(),
                    new QzoneShareItem()
            );

            ShareDialog shareDialog = new ShareDialog(this, supportedShareChannels, shareData);
            // The field is set before show so that onActivityResult can route share results while
            // the dialog is up.
            this.shareDialog = shareDialog;
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing on dismiss lets the next call build a fresh dialog with new share
                    // data.
                    InkeReactActivity.this.shareDialog = null;
                }
            });

            shareDialog.show();
        }
    }
}
