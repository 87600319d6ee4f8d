/*
 * Runs the app's entry screen: it first requests host configuration, and only after that succeeds
 * does it check start permissions, request any denied ones, then preload resources and forward to
 * the login flow or the main screen. Both the host callback and a runnable posted to the decor
 * view call checkPermissions, and the hostConfigLoaded flag turns any call made before the config
 * arrives into a no-op. A denial leads to a blocking dialog that sends the user to settings, and
 * onResume rechecks after they return. Preloading is guarded by preloaded, and the launcher
 * finishes itself after handing off.
 */
package com.quavatro.cyvozo.business.commercial.launcher.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.util.NoMediaDirs;
import com.cyvozo.gift.util.UrlReporter;
import com.quavatro.cyvozo.AppInitializer;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.alert.AlertMessageCenter;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.WidgetMarker;
import com.quavatro.cyvozo.h5container.impl.InkeVasSonicRuntime;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.helper.StartupHelper;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.link.UriSchemeChecker;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFlashClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.route.Router;
import com.quavatro.cyvozo.serviceinfo.HostUpdateManager;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicRuntime;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * <p>应用入口
 */

@WidgetMarker
public class CyvozoLauncher extends CyvoZoBaseActivity implements View.OnClickListener,
        InkePermission.PermissionCallbacks {

    public static boolean launchEnabled = true;
    /**
     * 是否点击过闪屏
     */
    private static boolean flashClicked = false;
    /**
     * 点击闪屏的时间戳
     */
    public static long flashClickTime = 0;

    // 跳过按钮
    private Button skipButton;
    // 闪屏
    private ImageView flashImage;
    private String flashUrl, linkUrl, schemeUrl;

    /**
     * Main-looper handler whose pending callbacks are cleared on skip, flash click, finish and
     * destroy, so nothing posted through it runs after the screen leaves.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a system permission request is outstanding; navigateToMain refuses to leave while
     * it is set.
     */
    private boolean isRequestingPermission = false;
    /**
     * Set once the user chooses to open the settings page; from then on every onResume rechecks
     * the start permissions.
     */
    private boolean needPermissionSettings = false;
    private int retryCount = 0;
    private boolean isActive = false;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean permissionDenied = false;
    /**
     * Set only by the host-update success callback; checkPermissions and startLaunch both return
     * early until it is true, so nothing starts before host configuration arrives.
     */
    private boolean hostConfigLoaded = false;
    /**
     * Marks that preloading has run, so a later startLaunch (for example after returning from
     * settings) goes straight to navigation.
     */
    private boolean preloaded = false;
    private InkeDialogOneButton noPermissionDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.InkeeLauncherTheme);
        // The launcher theme is applied before super.onCreate so the first window drawn uses it;
        // the host update request is then fired before any other check, even on the paths that
        // finish immediately.
        super.onCreate(savedInstanceState);
        // 每次启动最先发起host更新请求
        HostUpdateManager.updateHosts(new LauncherHostCallback(this));

        BuglyLog.i("CyvozoLauncher", "[launcher ] onCreate");
        //发现模拟器,立即退出
        if (AppConfig.isEmulator) {
            BuglyLog.i("CyvozoLauncher", "[launcher ] finish because isEmulator");
            finish();
        } else {
            // When other activities sit below this one in its task and it was started by a plain
            // launcher-icon MAIN intent, this instance finishes instead of running the launch flow
            // again.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }

            setContentView(R.layout.launcher);

            skipButton = findViewById(R.id.btn_skip);
            skipButton.setOnClickListener(this);

            flashImage = findViewById(R.id.img_flash);
            // 检测权限
            getWindow().getDecorView().post(new Runnable() {
                // Posted to the decor view so the check runs after onCreate has returned; if host
                // config has not loaded yet it returns at once and the host callback repeats the
                // call later.
                @Override
                public void run() {
                    checkPermissions();
                }
            });

            AlertMessageCenter.INSTANCE.start();
        }
    }

    /**
     * Only a call made after hostConfigLoaded is set gets past the first check. With all start
     * permissions present it launches directly; otherwise it requests the denied ones with request
     * code 100, and if that list is null or empty neither a request nor a launch happens here.
     */
    private void checkPermissions() {
        // host配置加载完成后才检查权限
        if (!hostConfigLoaded) {
            return;
        }
        boolean needRequest = !NetworkState.hasStartPermissions();
        if (!needRequest) {
            // 权限已具备，执行启动
            startLaunch();
            return;
        }

        String[] permissions = NetworkState.getDeniedPermissions(this, NetworkState.START_PERMISSIONS);
        if (permissions != null && permissions.length > 0) {
            // Raised before the request so navigateToMain cannot proceed while the system dialog
            // is up; it is cleared in onPermissionsGranted or onResume.
            isRequestingPermission = true;

            BuglyLog.i("CyvozoLauncher", "[launcher ] request Permission: " + Arrays.toString(permissions));
            InkePermission.requestPermissions(this, AppContexts.getString(R.string.apply_for_permission), 100, permissions);
        }
    }

    private void startLaunch() {
        if (!hostConfigLoaded) {
            return;
        }

        // A deep link handed off by isLaunchAllowed ends the launcher without preloading or
        // showing the main screen.
        if (!isLaunchAllowed()) {
            //外部链接已交由其他模块处理,不进入主界面
            finish();
            return;
        }

        BuglyLog.i("CyvozoLauncher", "[launcher] afterHasStartPermission");
        StartupHelper.init();
        HttpParamsManager.getInstance().refreshAll();
        //已预加载过则直接跳转
        if (preloaded) {
            navigateNext();
        } else {
            // All preload steps share one try block, so an exception in any step skips the steps
            // after it but still falls through to navigation; the elapsed time is logged either
            // way.
            long start = System.currentTimeMillis();
            try {
                // 预加载礼物资源
                GiftResourceManager.getInstance().preload();
                // 预加载进场特效资源 (enter effects, VIP and badge icons, PK emblems)
                EnterRoomResManager.getInstance().loadResList().subscribe();
                // 预加载关注列表
                loadFollowing();
                // 请求开关
                requestFollowSwitch();
                NoMediaDirs.getInstance().createNoMediaAsync();
                initSonic();
            } catch (Exception ex) {
                IKLog.error("[launcher ] preload failed: " + Log.getStackTraceString(ex));
            }
            long cost = System.currentTimeMillis() - start;
            BuglyLog.i("CyvozoLauncher", "[launcher] preloadData cost: " + cost + "ms");

            // Install tracking fires only when ConfigManager reports a version change.
            if (ConfigManager.versionChanged) {
                StartupTracker.trackInstall();
            }

            navigateNext();
            preloaded = true;
        }
    }

    private void requestFollowSwitch() {
        // The request is sent on every launch until followSwitchCallback stores true under this
        // key; the subscription joins subscriptions, so onDestroy unsubscribes it if it is still
        // pending.
        boolean isOpenFollowingSwitch = LocalStorage.getInstance().getBoolean("LAUNCHER_REQ_FOLLOWING_SWITCH", false);
        if (!isOpenFollowingSwitch) {
            subscriptions.add(UserNotifyModelImpl.notifySwitch("on").subscribe(followSwitchCallback));
        }
    }

    private void loadFollowing() {
        // The following-list refresh is skipped for logged-out users.
        if (UserManager.getInstance().isLoggedIn()) {
            com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository.getInstance().refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until needPermissionSettings is set by the denied dialog; after that, each
        // resume either shows the dialog again while permissions are missing, or clears
        // isRequestingPermission, runs the post-permission init and continues with startLaunch.
        boolean hasStartPermission = InkePermission.hasPermissions(NetworkState.START_PERMISSIONS);

        // 如果是从设置页返回，重新检查权限
        if (needPermissionSettings) {
            if (!hasStartPermission) {
                showPermissionDeniedDialog();
            } else {
                isRequestingPermission = false;
                // app初始化
                AppInitializer.initAfterPermission();
                startLaunch();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending handler work and Rx subscriptions are dropped before the base teardown, and the
        // flash image's bitmap reference is released afterwards.
        handler.removeCallbacksAndMessages(null);

        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        super.onDestroy();

        recycleImageView(flashImage);
        isActive = false;

        releaseResources();

    }

    @Override
    public void finish() {
        // Clearing the handler first keeps posted callbacks from running against a finishing
        // activity, whichever path calls finish.
        handler.removeCallbacksAndMessages(null);

        super.finish();
    }

    /**
     * start main activity or login
     */
    private void navigateNext() {
        // Visitors are sent to the account login flow with "launcher" as the second argument and
        // the launcher closes; any other user goes to the main screen with an empty click URL.
        if (UserManager.getInstance().isVisitor()) {
            ServiceCenter.resolve(LoginService.class).loginWithAccount(this, "launcher");
            finish();
        } else {
            navigateToMain("");
        }
    }

    /**
     * 跳转到主页面
     *
     * @param url 外链地址
     */
    private void navigateToMain(String url) {
        BuglyLog.i("CyvozoLauncher", "[launcher ] 跳转到MainActivity: " + url);
        // Leaving is blocked while a permission request is in flight, so skip or flash taps during
        // the system dialog are ignored; onPermissionsGranted later continues through startLaunch.
        if (isRequestingPermission) {
            return;
        }

        if (InkePermission.hasPermissions(NetworkState.START_PERMISSIONS)) {
        }

        // The launching intent is reused, so its data URI and extras travel to MainActivity along
        // with clickurl; a fresh intent is built only if none exists, and schemeurl is added only
        // when non-empty.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(this, com.quavatro.cyvozo.business.main.ui.MainActivity.class);
        intent.putExtra("clickurl", url);
        if (!StringUtils.isEmpty((CharSequence) schemeUrl)) {
            intent.putExtra("schemeurl", schemeUrl);
        }
        DMGT.launchIntent(this, intent);
        // The launcher finishes after handing off, so it is not left on the back stack.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // Skip cancels pending handler work and opens the main screen with an empty click
                // URL.
                handler.removeCallbacksAndMessages(null);
                navigateToMain("");
                break;
            case R.id.img_flash:
                if (!StringUtils.isEmpty((CharSequence) flashUrl)) {
                    UrlReporter.report(flashUrl);
                }

                // The flash image is disabled at once so a repeated tap cannot report and navigate
                // twice; the static flashClicked and flashClickTime keep a record of the click
                // outside this instance.
                flashImage.setClickable(false);
                handler.removeCallbacksAndMessages(null);
                flashClicked = true;
                flashClickTime = System.currentTimeMillis();

                TrackFlashClick click = new TrackFlashClick();
                click.url = linkUrl;
                Trackers.sendTrackData(click);

                navigateToMain(linkUrl);
                break;
            // The video case tracks and navigates like the flash image but neither disables the
            // view nor clears the handler.
            case R.id.video_launch:
                TrackFlashClick video = new TrackFlashClick();
                video.url = linkUrl;
                Trackers.sendTrackData(video);
                navigateToMain(linkUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to InkePermission with this activity as the callback target, which
        // leads to onPermissionsGranted or onPermissionsDenied.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The grant callback proceeds only when every start permission is held, so a partial grant
     * does nothing here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 申请权限成功
        if (InkePermission.hasPermissions(NetworkState.START_PERMISSIONS)) {
            isRequestingPermission = false;
            //继续初始化的业务
            AppInitializer.initAfterPermission();
            // Cache directories are created on this path, after the grant; the settings-return
            // path in onResume does not create them.
            CacheDirs.createAllDirs();
            startLaunch();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showPermissionDeniedDialog();
        permissionDenied = true;
    }

    /**
     * Builds a new dialog on each call, replacing any earlier reference in noPermissionDialog;
     * touch-outside and cancel are disabled, so only the button or the back key leaves it.
     */
    private void showPermissionDeniedDialog() {
        noPermissionDialog = new InkeDialogOneButton(this);
        noPermissionDialog.hideTitle();
        noPermissionDialog.setContent(NetworkState.getPermissionTip(this) + "\n" + "无授权点击返回后应用程序将会结束");
        noPermissionDialog.setBtnText("去允许");

        noPermissionDialog.setCanceledOnTouchOutside(false);
        noPermissionDialog.setCancelable(false);
        noPermissionDialog.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.setCancelable(false);
                // Setting the flag before opening settings makes the onResume that follows the
                // user's return recheck the permissions.
                CyvozoLauncher.this.needPermissionSettings = true;
                NetworkState.openPermissionSettings(CyvozoLauncher.this);
                dialog.cancel();
            }
        });

        noPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event (repeat count 0) is handled: it closes the dialog and
                // finishes the launcher, ending the launch.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // 退出应用...
                    dialog.dismiss();
                    CyvozoLauncher.this.finish();
                    return true;
                }
                return false;
            }
        });
        // show is guarded so an exception while displaying the dialog is printed rather than
        // crashing the launch.
        try {
            noPermissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收ImageView的图片
     *
     * @param view
     */
    public void recycleImageView(View view) {
        // Null and non-ImageView arguments are ignored; an ImageView has its bitmap reference set
        // to null.
        if (view != null && view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(null);
        }
    }

    /**
     * 资源释放
     */
    public void releaseResources() {
    }

    /**
     * Holds the launcher weakly, so the pending host request does not keep a destroyed activity
     * alive; each callback returns early if the activity is gone or finishing.
     */
    private static class LauncherHostCallback implements HostUpdateManager.HostUpdateCallback {
        private final WeakReference<CyvozoLauncher> launcherRef;

        LauncherHostCallback(CyvozoLauncher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public void onSuccess() {
            if (launcherRef.get() == null || launcherRef.get().isFinishing()) {
                return;
            }

            // The flag is set before the init calls and checkPermissions, since checkPermissions
            // returns early while it is false.
            CyvozoLauncher launcher = launcherRef.get();
            // 配置部分完成
            launcher.hostConfigLoaded = true;
            AppInitializer.initWithContext(launcher.getApplication());
            AppInitializer.initWithApplication(launcher.getApplication());

            launcher.checkPermissions();
        }

        @Override
        public void onFailure(Throwable e) {
            // A failed host update is logged even if the activity is already gone; otherwise a
            // toast shows for 2000 ms and the launcher closes.
            Log.e("CyvozoLauncher", "获取HOST配置失败：", e);
            if (launcherRef.get() == null || launcherRef.get().isFinishing()) {
                return;
            }
            ToastUtil.show(AppContexts.getAppContext(), "获取配置信息失败，退出重试！", 2000);
            launcherRef.get().finish();
        }
    }

    private void initSonic() {
        // The engine is created only when getInstance is not yet allowed, so repeated launches in
        // one process do not create it twice.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicRuntime runtime = new InkeVasSonicRuntime(AppContexts.getAppContext());
            SonicConfig config = new SonicConfig.Builder().build();
            SonicEngine.createInstance(runtime, config);
        }
    }

    /**
     * 外部链接的 pname 为 zmxy 时交由对应模块处理，不继续启动
     *
     * @return 是否继续启动
     */
    private boolean isLaunchAllowed() {
        // Example: a data URI accepted by UriSchemeChecker.isBliveLink whose parsed form has
        // pname=ZMXY (case-insensitive) is dispatched to the router if that name is registered,
        // and false is returned even when it is not; a missing URI or any other link returns true.
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String linkUrl = uri.toString();
                if (UriSchemeChecker.isBliveLink(linkUrl)) {
                    Uri inkeUri = LinkRouter.parseBliveUri(linkUrl);
                    String pname = inkeUri.getQueryParameter("pname");
                    if ("zmxy".equalsIgnoreCase(pname)) {
                        if (Router.isRegistered(pname)) {
                            Router.dispatch(AppContexts.getAppContext(), pname, inkeUri, "web");
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 跟随开关接口回调
     */
    private Action1<BeanResponse<BaseModel>> followSwitchCallback = new Action1<BeanResponse<BaseModel>>() {
        // Persists the flag only when the response succeeds, carries data, and that data has
        // dm_error 0; every other outcome returns without writing, so the request is sent again on
        // the next launch.
        @Override
        public void call(BeanResponse<BaseModel> response) {
            if (response.success) {
                BaseModel model = response.getData();
                if (model == null) {
                    return;
                } else {
                    if (model.dm_error == 0) {
                        // 请求成功后将标志位置为true
                        LocalStorage.getInstance().putBoolean("LAUNCHER_REQ_FOLLOWING_SWITCH", true);
                        // 提交写入本地
                        LocalStorage.getInstance().commit();
                    } else {
                        return;
                    }
                }
            } else {
                return;
            }
        }
    };
}
