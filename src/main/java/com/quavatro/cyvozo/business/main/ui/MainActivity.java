/*
 * Hosts the home screen. onCreate always registers a connectivity receiver. If the app is not
 * exiting and the base permissions are held, it also routes launcher links, creates a desktop
 * shortcut once, starts the popup dialog manager and presenter, builds MainView, styles the status
 * bar and opens any live room passed in the intent. MainPagePresenter decides intent, back-press
 * and tab questions, while PopDialogManager runs the start-up popups and the update and safety
 * checks. onResume sends the user to the launcher whenever the base permissions are missing, and
 * onDestroy undoes the registrations and flags from onCreate. Permission results come through
 * InkePermission and become either an EventBus event or a denial dialog.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.AppRuntime;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.login.model.manager.OpenInstallManager;
import com.quavatro.cyvozo.business.main.presenter.MainPagePresenter;
import com.quavatro.cyvozo.business.main.presenter.PopDialogManager;
import com.quavatro.cyvozo.business.main.ui.callback.MainCallback;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.report.ReportReasonManager;
import com.quavatro.cyvozo.business.room.ui.NetWorkStateChangeReceiver;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseShareActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.event.SwitchEvent;
import com.quavatro.cyvozo.mechanism.helper.HomeWatcher;
import com.quavatro.cyvozo.mechanism.helper.ShortcutHelper;
import com.quavatro.cyvozo.mechanism.log.LiveLogTracker;
import com.quavatro.cyvozo.mechanism.permission.PermissionGrantedEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.preference.PreferenceStore;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.subscriptions.CompositeSubscription;

@TypeMarker
public class MainActivity extends CyvoZoBaseShareActivity implements View.OnClickListener,
        InkePermission.PermissionCallbacks, MainCallback, SDKToolkit.LogListener {
    /**
     * Static flag that becomes true only at the end of a full onCreate and is reset in onDestroy.
     * The early returns in onCreate leave it false.
     */
    public static boolean isActive = false;
    private HomeWatcher homeWatcher;
    private NetWorkStateChangeReceiver netWorkReceiver;
    /**
     * All collected subscriptions are cancelled at the start of onDestroy.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private MainPagePresenter presenter = new MainPagePresenter(this);
    private boolean isFirstResume = true;
    PopDialogManager popDialogManager = new PopDialogManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver and the active flag are set before the early returns, so onDestroy can
        // unregister and reset them on every path.
        registerNetworkReceiver();
        AppRuntime.mainPage.setActive(true);
        overridePendingTransition(R.anim.empyt_anim, R.anim.empyt_anim);
        // When the app is shutting down, the activity closes at once without building any UI.
        if (AppConfig.isExiting) {
            finish();
            return;
        }
        // Without the base permissions onCreate stops here with no content view. onResume then
        // sends the user to the launcher and finishes.
        if (!InkePermission.hasPermissions(PermissionHelper.BASE_PERMISSIONS)) {
            return;
        }
        //从桌面打开应用时，如果有路由信息脚本，则打开
        Intent intent = getIntent();
        if (intent != null) {
            // Links are followed only for a logged-in user, and the intent is tagged from_oncreate
            // before routing.
            if (UserManager.getInstance().isLoggedIn()) {
                intent.putExtra("from_oncreate", true);
                String url = intent.getStringExtra("clickurl");
                String schemeUrl = intent.getStringExtra("schemeurl");
                // An empty schemeurl routes the clickurl directly. Otherwise the scheme link is
                // tried first, and clickurl is the fallback when it cannot be opened.
                if (StringUtils.isEmpty((CharSequence) schemeUrl)) {
                    LinkRouter.tryOpenLink(this, url, "launcher");
                } else {
                    if (!LinkRouter.openTaobaoLink(this, schemeUrl)) {
                        LinkRouter.tryOpenLink(this, url, "launcher");
                    }
                }
            }
        }

        // The stored flag limits the shortcut request to once while the preference is kept, and
        // commit persists it right away.
        if (!PreferenceStore.getInstance().getBoolean2("has_ask_create_shortcut", false)) {
            ShortcutHelper.createShortcut(this, CyvozoLauncher.class, getString(R.string.app_name), R.drawable.ic_launcher);
            PreferenceStore.getInstance().putBoolean("has_ask_create_shortcut", true);
            PreferenceStore.getInstance().commit();
        }

        isActive = true;

        initPopDialogs();

        presenter.start();

        // 初始化主页面
        initMainView();

        // The light status-bar flag needs API 23, hence the M check. The second
        // setSystemUiVisibility call replaces the first, so the final flags are layout-fullscreen
        // plus light status bar, which gives dark icons on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The presenter sees the launch intent before the live-room extras are handled below; both
        // read the same Intent object.
        presenter.handleIntent(getIntent(), this);
        SDKToolkit.setLogListener(this);
        OpenInstallManager.getInstance().start();
        handleLiveIntent(intent);

        ReportReasonManager.getInstance().loadAllReasons();

    }

    private void initPopDialogs() {
        popDialogManager.start();
        popDialogManager.checkPopups();
    }

    /**
     * EventBus delivers this on the main thread. Each check runs only while its manager reports it
     * has not run yet, so repeated enabled events do not repeat them.
     */
    public void onEventMainThread(SwitchEvent event) {
        if (event.isEnabled()) {
            if (!popDialogManager.isUpdateChecked()) {
                popDialogManager.checkUpdate();
            }
            if (!popDialogManager.isSafetyChecked()) {
                popDialogManager.checkSafety();
            }
        }
    }

    /**
     * Only an intent whose extras carry a live_info parcel opens a live room; any other intent is
     * ignored.
     */
    private void handleLiveIntent(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                LiveParcelableParam liveParam;
                liveParam = intent.getExtras().getParcelable("live_info");
                if (liveParam != null) {
                    LiveModel liveModel = liveParam.toLiveModel();
                    DMGT.openLiveRoom(this, liveModel, FromRegistry.EnterSourceKind.fromLiveInfo());
                }
            }
        }
    }

    // 监听网络变化情况
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Integer.MAX_VALUE puts this receiver first among receivers of the action when it arrives
        // as an ordered broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        netWorkReceiver = new NetWorkStateChangeReceiver();
        registerReceiver(netWorkReceiver, intentFilter);
    }

    // 解除网络监听注册
    private void unregisterNetworkReceiver() {
        if (netWorkReceiver != null) {
            unregisterReceiver(netWorkReceiver);
        }
    }

    /**
     * 加载MainView主页面
     */
    private void initMainView() {
        // currentView is a field of the base activity. If the factory returns null, the activity
        // has no content and initView is skipped.
        CyvoZoBaseView view = ViewFactory.createView(this, MainView.class, null);
        currentView = view;
        if (view != null) {
            setContentView(view);
            ((MainView) view).initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents to this running activity go only to the presenter. The link routing and
        // live-room handling from onCreate are not repeated.
        presenter.handleNewIntent(intent, this);
    }

    @Override
    public void onBackPressed() {
        try {
            // Only a true result lets the default back action run. An exception from the presenter
            // is printed and the press is ignored.
            if (presenter.handleBackPressed()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        IKLog.debug(" MainActivity onresume--> currentview= " + currentView);
        // Despite its name, this is true when the base permissions are held.
        boolean isNeedApplyPermission = InkePermission.hasPermissions(PermissionHelper.BASE_PERMISSIONS);
        if (!isNeedApplyPermission) {
            // Missing permissions send the user to the launcher and finish the activity.
            // super.onResume still runs below, as Android requires.
            DMGT.startLauncher(this);
            finish();
        }
        super.onResume();

        if (isNeedApplyPermission) {
            presenter.stop();
        }
        // A new HomeWatcher is created on each resume and stopped in onPause, so each resume/pause
        // pair watches with its own instance.
        homeWatcher = new HomeWatcher(this);
        homeWatcher.startWatch();
        if (isFirstResume) {
            isFirstResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter's click count is reset whenever the screen is left, and cleared again in
        // onDestroy.
        presenter.resetClickCount();
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first keeps pending subscription callbacks from reaching the activity
        // during teardown.
        subscriptions.unsubscribe();
        super.onDestroy();
        popDialogManager.stop();
        AppRuntime.mainPage.setActive(false);
        isActive = false;
        presenter.clearClickCount();
        // mHandler comes from the base activity; passing null removes every pending callback and
        // message.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        unregisterNetworkReceiver();
    }

    /**
     * The home screen keeps no popup of its own open over the tabs; the start dialogs close with
     * popDialogManager in onDestroy.
     */
    @Override
    public void dismissPopups() {
    }

    @Override
    public void onMainViewReady() {

    }

    @Override
    public void showExitTip() {
        ToastUtil.show(AppContexts.getString4(R.string.tip_base_exit), 0);
    }

    public void firstInMainPage(View view) {
    }

    @Override
    public void onSDKLog(String logInfo) {
        // Blank SDK log lines are dropped, and the rest go to LiveLogTracker. Any exception is
        // printed so it does not propagate back into the SDK callback.
        if (!StringUtils.isEmpty((CharSequence) logInfo)) {
            try {
                LiveLogTracker.handleLogMessage(logInfo, "", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // An empty grant list is ignored, and only request codes 1006 and 1101 are handled. The
        // event is posted only when all live permissions are held, not just the one that was
        // granted.
        if (!CollectionUtils.isEmpty(perms)) {
            if (requestCode == 1006 || requestCode == 1101) {
                if ((perms.contains("android.permission.CAMERA")
                        || perms.contains("android.permission.RECORD_AUDIO"))
                        && InkePermission.hasPermissions(PermissionHelper.LIVE_PERMISSIONS)) {
                    EventBus.getDefault().post(new PermissionGrantedEvent(requestCode));
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (!CollectionUtils.isEmpty(perms)) {
            // Denials for those two request codes always show the live tip. For other codes, the
            // tip depends on the presenter's current tab index.
            if (requestCode == 1006 || requestCode == 1101) {
                if (perms.contains("android.permission.CAMERA")
                        || perms.contains("android.permission.RECORD_AUDIO")) {
                    PermissionHelper.showDeniedDialog(this, PermissionHelper.getLiveDeniedTip(this), "取消", false);
                }
            } else {
                int lastChooseClick = presenter.getTabIndex();
                if (perms.contains("android.permission.CAMERA")
                        || perms.contains("android.permission.RECORD_AUDIO")) {

                    // Tab index 1 or 2 shows the live tip and index 3 the record tip. Any other
                    // index shows no dialog.
                    if (lastChooseClick == 1) {
                        PermissionHelper.showDeniedDialog(this, PermissionHelper.getLiveDeniedTip(this), "取消", false);
                    } else if (lastChooseClick == 3) {
                        PermissionHelper.showDeniedDialog(this, PermissionHelper.getRecordDeniedTip(this), "取消", false);
                    } else if (lastChooseClick == 2) {
                        PermissionHelper.showDeniedDialog(this, PermissionHelper.getLiveDeniedTip(this), "取消", false);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to InkePermission, with this activity as its PermissionCallbacks.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
