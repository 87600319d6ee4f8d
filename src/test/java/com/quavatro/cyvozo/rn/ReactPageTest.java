/*
 * Opens React Native pages through the app's link router and checks them against the process-wide
 * InkeReactHost. HostApplication hands that singleton to React, and setUp runs the React
 * lifecycle's app start. openByLink then routes a blive link, checks that InkeReactActivity is the
 * target and builds it from the recorded intent. hostContext reads the React context that the
 * host's instance manager holds once a page has run. The tests call the host's IK native modules
 * on that context directly, as the page's scripts would.
 */
package com.quavatro.cyvozo.rn;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.user.search.ui.SearchActivity;
import com.quavatro.cyvozo.rn.modules.ReactIKConfig;
import com.quavatro.cyvozo.rn.modules.ReactIKRouter;
import com.quavatro.cyvozo.rn.modules.ReactIKUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * React Native pages: a blive link with pname=rn opens InkeReactActivity, whose page runs on the
 * app's React host (as InKeApplication hands it out), and the IK modules of that host answer the
 * page's calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReactPageTest.HostApplication.class)
public class ReactPageTest {

    /** The application's side of the host, as InKeApplication.getReactNativeHost gives it. */
    public static class HostApplication extends Application implements ReactApplication {
        @Override
        public ReactNativeHost getReactNativeHost() {
            // Returns the same singleton the tests compare against, so the page's root view and
            // the tests share one instance manager.
            return InkeReactHost.getInstance();
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        // What the start does for React (ComponentManager lists ReactAppLifecycle).
        new ReactAppLifecycle().onAppCreate(app);
    }

    /**
     * Fails the test if the link starts nothing or starts another activity; otherwise returns the
     * page created, started and resumed.
     */
    private InkeReactActivity openByLink(String link) {
        UrlRouter.openLink(app, link, "hall");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(InkeReactActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InkeReactActivity.class, started).setup().get();
    }

    /**
     * The context exists only after a page has started the host's instance manager, so callers
     * open a page first; a null context fails here.
     */
    private static ReactContext hostContext() {
        ReactContext context = InkeReactHost.getInstance().getReactInstanceManager().getCurrentReactContext();
        assertNotNull(context);
        return context;
    }

    @Test
    public void theLinkOpensTheNamedPageOnTheAppsHost() {
        InkeReactActivity activity = openByLink("blive://pname=rn&moduleName=TaskCenter&from=user");

        ReactRootView root = (ReactRootView) shadowOf(activity).getContentView();
        // The link's moduleName picks the JS component, and its other values, such as from=user,
        // reach the page as app properties.
        assertEquals("TaskCenter", root.getJSModuleName());
        assertEquals("user", root.getAppProperties().getString("from"));
        assertSame(InkeReactHost.getInstance().getReactInstanceManager(), root.getReactInstanceManager());
        // Resuming the page makes it the activity the tracker reports.
        assertSame(activity, CurrentActivityTracker.getCurrentActivity());
    }

    @Test
    public void theModulesAnswerThePage() throws Exception {
        openByLink("blive://pname=rn&moduleName=Pick");
        ReactContext context = hostContext();

        ReactIKConfig config = context.getNativeModule(ReactIKConfig.class);
        // Settings are kept per module name and key, so the static lookup for Pick and
        // disablepopgesture returns the "1" the module stored.
        config.config("Pick", "disablepopgesture", "1");
        assertEquals("1", ReactIKConfig.getReactConfig("Pick", "disablepopgesture"));

        final AtomicReference<Object> answer = new AtomicReference<>();
        // The promise stores whatever comes back: the resolved value, or the code or reason of a
        // rejection. A rejection therefore fails the map check below instead of going unseen.
        context.getNativeModule(ReactIKUser.class).getUserInfo(new Promise() {
            @Override
            public void resolve(Object value) {
                answer.set(value);
            }

            @Override
            public void reject(String code, String message) {
                answer.set(code);
            }

            @Override
            public void reject(String code, Throwable e) {
                answer.set(code);
            }

            @Override
            public void reject(Throwable reason) {
                answer.set(reason);
            }
        });
        // The answer is read right after the call, so getUserInfo must settle the promise before
        // returning, with a map that includes the nick.
        assertTrue(answer.get() instanceof WritableMap);
        assertTrue(((WritableMap) answer.get()).hasKey("nick"));
    }

    @Test
    public void anExceptionOfAModuleFinishesThePage() {
        InkeReactActivity activity = openByLink("blive://pname=rn&moduleName=TaskCenter");

        // An exception reported on the host's context ends the page that is showing.
        hostContext().handleException(new RuntimeException("module failed"));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageOpensALinkThroughTheRouterModule() {
        InkeReactActivity activity = openByLink("blive://pname=rn&moduleName=TaskCenter");

        // The module's openLink goes through the app's router, so a pname=search link starts
        // SearchActivity.
        hostContext().getNativeModule(ReactIKRouter.class).openLink("blive://pname=search&from=rn_task");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    }
}
