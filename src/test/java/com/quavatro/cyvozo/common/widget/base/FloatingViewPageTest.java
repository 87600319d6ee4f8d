package com.quavatro.cyvozo.common.widget.base;

import android.app.Application;
import android.view.View;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.floatingview.ActivityTracker;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingMagnetView;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The floating-view base that every screen extends: a shown floating ball (a room kept small)
 * sits on whichever screen is in the front, follows the user to the next screen and back, and
 * leaves the screen once it is hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingViewPageTest {

    private FloatingMagnetView ball;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ball = new FloatingMagnetView(app);
        FloatingViewManager.getInstance().setFloatingView(ball);
        FloatingViewManager.getInstance().setVisible(true);
    }

    private static View content(CyvoZoBaseActivity page) {
        return page.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Test
    public void theBallFollowsTheFrontScreenAndLeavesWhenHidden() {
        ActivityController<SwipeBackPageTest.TitlePage> first = Robolectric.buildActivity(SwipeBackPageTest.TitlePage.class).setup();
        assertSame(content(first.get()), ball.getParent());
        assertSame(first.get(), ActivityTracker.getInstance().getActivity());

        first.pause();
        ActivityController<SwipeBackPageTest.TitlePage> second = Robolectric.buildActivity(SwipeBackPageTest.TitlePage.class).setup();
        assertSame(content(second.get()), ball.getParent());
        assertSame(second.get(), FloatingViewManager.getInstance().getActivity());

        // back on the second screen: it closes and the first comes to the front again
        second.get().onBackPressed();
        second.pause().stop().destroy();
        first.resume();
        assertSame(content(first.get()), ball.getParent());

        first.get().hideFloatingView();
        assertNull(ball.getParent());
        first.pause().resume();
        assertNull(ball.getParent());
    }
}
