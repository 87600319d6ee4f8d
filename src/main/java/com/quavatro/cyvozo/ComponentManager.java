/*
 * Drives a fixed, ordered list of app modules through the process lifecycle: an attach phase from
 * the application's base-context setup, a create phase from its onCreate, a one-time
 * startup-permission notice, and login and logout broadcasts. Every phase walks the list in
 * declaration order, so a module that relies on another's setup must sit after it. Three
 * AtomicBoolean flags make the attach, create and permission phases run at most once per process.
 * Each per-module helper skips modules whose shouldInitialOnThisProcess returns false.
 */
package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Context;

import com.galleza.emperor.wxapi.WxAppModule;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.app.AppBootstrap;
import com.quavatro.cyvozo.business.link.AppAttachModule;
import com.quavatro.cyvozo.business.inkecommand.InkeCommandInitializer;
import com.quavatro.cyvozo.business.commercial.CommercialModule;
import com.quavatro.cyvozo.business.commercial.pay.CommercialPayModule;
import com.quavatro.cyvozo.business.imchat.ImChatModule;
import com.quavatro.cyvozo.business.login.LoginModule;
import com.quavatro.cyvozo.business.push.PushModule;
import com.quavatro.cyvozo.business.room.RoomApplication;
import com.quavatro.cyvozo.business.room.socketio.connection.ConnectionAppModule;
import com.quavatro.cyvozo.business.tab.TabServiceInitializer;
import com.quavatro.cyvozo.business.user.UserAppModule;
import com.quavatro.cyvozo.common.widget.webkit.WebkitAppInit;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.core.MechanismModule;
import com.quavatro.cyvozo.mechanism.helper.ProcessChecker;
import com.quavatro.cyvozo.mechanism.http.HttpAppListener;
import com.quavatro.cyvozo.mechanism.permission.AppPermissions;
import com.quavatro.cyvozo.mechanism.recorder.AppStartupLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcherAdapter;
import com.quavatro.cyvozo.monitor.MonitorComponent;
import com.quavatro.cyvozo.react.update.ReactUpdateInitializer;
import com.quavatro.cyvozo.rn.ReactAppLifecycle;
import com.quavatro.cyvozo.router.RouterInitializer;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoAppCallbacks;
import com.quavatro.cyvozo.stats.app.StatsAppModule;
import com.quavatro.cyvozo.storage.AppStorageModule;
import com.quavatro.cyvozo.zmxy.ZmxyAuthInitializer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ComponentManager {

    private static final List<? extends AppModule> components = Arrays.<AppModule>asList(
            new MonitorComponent(),
            new AppStorageModule(),
            new FrescoAppDelegate(),
            new AppStartup(),
            new HttpAppListener(),
            new AppComponent(),

            new AppDelegateStub(),
            new ServiceInfoAppCallbacks(),
            new PushModule(),
            new CommercialModule(),
            new RoomApplication(),
            new UserAppModule(),
            new InkeCommandInitializer(),
            new LoginModule(),
            new ImChatModule(),
            new WebkitAppInit(),
            new CommercialPayModule(),
            new AppAttachModule(),
            new ConnectionAppModule(),
            new TabServiceInitializer(),
            new MechanismModule(),
            new ReactAppLifecycle(),
            new ReactUpdateInitializer(),
            new PushAppDelegate(),
            new AppStartupLogger(),
            new ZmxyAuthInitializer(),
            new RouterInitializer(),
            new StatsAppModule(),
            new WxAppModule(),
            new AppBootstrap()
    );

    static void attachComponents(Context base) {
        // Once per process: a second call (from the launcher) finds the phase already run.
        if (!attached.compareAndSet(false, true)) {
            return;
        }
        for (AppModule component : components) {
            attachComponent(base, component);
        }
    }

    private static void attachComponent(Context base, AppModule component) {
        if (component.shouldInitialOnThisProcess()) {
            component.onAppAttach(base);
        }
    }


    /**
     * Runs three passes over the list: onAppCreate for all modules, then the permission notice if
     * startup permissions are already held, then component-callback registration. The login
     * watcher follows, in the main process only, and compareAndSet makes a repeated call return at
     * once.
     */
    static void createComponents(Application application) {
        if (!created.compareAndSet(false, true)) {
            return;
        }
        for (AppModule component : components) {
            createComponent(application, component);
        }

        // If the startup permissions are not yet held, nothing is notified here; the public
        // grantPermissions has to be called after they are granted for modules to get
        // onAppStartPermissionGranted.
        if (InkePermission.hasPermissions(AppPermissions.STARTUP_PERMISSIONS)) {
            grantPermissions();
        }

        for (AppModule component : components) {
            // registerComponentCallbacks takes ComponentCallbacks, so each module is one.
            // Registration comes only after every onAppCreate has run, so no module is registered
            // for configuration or memory callbacks before the create pass finishes.
            registerCallbacks(application, component);
        }

        if (ProcessChecker.isMainProcess()) {
            // The watcher is added once, guarded by the created flag, and forwards login and
            // logout to every module in list order; unlike the other phases it does not check
            // shouldInitialOnThisProcess.
            UserManager.getInstance().addWatcher(new UserWatcherAdapter() {
                @Override public void afterLogin() {
                    for (AppModule component : components) {
                        component.onLogin();
                    }
                }

                @Override public void afterLogout() {
                    for (AppModule component : components) {
                        component.onLogout();
                    }
                }
            });
        }
    }

    private static void createComponent(Application application, AppModule component) {
        if (component.shouldInitialOnThisProcess()) {
            component.onAppCreate(application);
        }
    }

    private static void registerCallbacks(Application application, AppModule component) {
        if (component.shouldInitialOnThisProcess()) {
            application.registerComponentCallbacks(component);
        }
    }

    /**
     * Each flag is set before its loop runs, so a module that throws still leaves the phase marked
     * as done, and it is not retried.
     */
    private static final AtomicBoolean attached = new AtomicBoolean(false);
    private static final AtomicBoolean created = new AtomicBoolean(false);

    private static final AtomicBoolean permissionGranted = new AtomicBoolean(false);

    /**
     * Public so that code granting the startup permissions can trigger the notice. The flag is
     * consumed even outside the main process, where no module is notified, so any later call in
     * that process also does nothing. In the main process each module runs
     * onAppStartPermissionGranted at most once.
     */
    public static void grantPermissions() {
        if (permissionGranted.compareAndSet(false, true)) {
            if (ProcessChecker.isMainProcess()) {
                for (AppModule component : components) {
                    notifyPermissionGranted(component);
                }
            }
        }
    }

    private static void notifyPermissionGranted(AppModule component) {
        if (component.shouldInitialOnThisProcess()) {
            component.onAppStartPermissionGranted();
        }
    }
}
