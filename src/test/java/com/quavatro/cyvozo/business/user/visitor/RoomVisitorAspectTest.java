/*
 * Calls the visitor aspects by hand, passing them a join point built the way a woven onClick
 * would, with no class woven. The body that click wraps only sets ran, so the assertions can tell
 * whether the aspect went on to the click. shadowOf(app) shows whether the aspect started the
 * login screen instead. setUp attaches the login module, logs out and resets ran, so each test
 * starts as a visitor.
 */
package com.quavatro.cyvozo.business.user.visitor;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.login.LoginModule;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The woven click handlers hand their body to the visitor aspects as a closure: a visitor's click
 * opens the login screen instead of running, a logged-in user's click runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomVisitorAspectTest {
    /**
     * Describes one onClick(View) method execution; every join point the tests build shares it.
     */
    private static final JoinPoint.StaticPart CLICK;

    static {
        // The factory takes the source file name and the class that the signature below refers to.
        Factory factory = new Factory("RoomVisitorAspectTest.java", RoomVisitorAspectTest.class);
        CLICK = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.user.visitor.RoomVisitorAspectTest", "android.view.View", "view", "",
                "void"), 1);
    }

    private Application app;
    private boolean ran;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        new LoginModule().onAppAttach(app);
        // Logging out makes the current user a visitor at the start of each test.
        UserManager.getInstance().logout();
        ran = false;
    }

    /** What a woven onClick(view) builds: the join point, linked to a closure over the body. */
    private ProceedingJoinPoint click(View view) {
        // The test itself is both this and target, and the view is the only argument, as CLICK's
        // signature has it.
        JoinPoint point = Factory.makeJP(CLICK, this, this, view);
        // The closure's state holds this, the view and the join point, in that order.
        return new AroundClosure(new Object[]{this, view, point}) {
            @Override
            public Object run(Object[] state) {
                // Runs only if the aspect proceeds; ran is the test's sign that the click body
                // ran.
                ran = true;
                return null;
            }
        }.linkClosureAndJoinPoint(69648);
    }

    @Test
    public void aVisitorsRoomClickOpensLoginAndALoggedInUsersClickRuns() {
        View button = new View(app);

        // Called while logged out, so the body must not run.
        RoomVisitorAspect.aspectOf().aroundOnClick(click(button));
        assertFalse(ran);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("com.quavatro.cyvozo.business.login.ui.dialog.LoginDialogActivity",
                login.getComponent().getClassName());

        LoginResultModel result = new LoginResultModel();
        result.uid = 4242;
        result.session = "session-4242";
        // With a user logged in, the same button's click goes through aroundClick and must run.
        UserManager.getInstance().onLogin(result);
        RoomVisitorAspect.aspectOf().aroundClick(click(button));
        assertTrue(ran);
        // The earlier login intent was already taken off the queue, so null here means this click
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aVisitorMayStillCloseTheRoom() {
        View close = new View(app);
        // The close id is the exception to the rule: even a visitor's click on it runs.
        close.setId(com.quavatro.cyvozo.R.id.room_close);

        RoomVisitorAspect.aspectOf().aroundOnClick(click(close));
        assertTrue(ran);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCheckerSendsAVisitorToLoginToo() {
        // VisitorChecker is a second aspect that applies the same rule to a visitor's click.
        VisitorChecker.aspectOf().aroundOnClick(click(new View(app)));
        assertFalse(ran);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
