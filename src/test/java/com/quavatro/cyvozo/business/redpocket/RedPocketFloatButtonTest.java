/*
 * Robolectric checks of the floating red pocket button placed in a bare activity. Before each test
 * it initialises resources, the app context and Fresco, logs in user 700101 and sets the button's
 * origin to "hall". One test gives the button a page link, taps its image and expects an
 * InKeWebActivity intent whose WebKitParam URL is that link with query parameters that include the
 * uid. The other gives an empty link and expects no activity to start.
 */
package com.quavatro.cyvozo.business.redpocket;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hall's floating red pocket: a logged-in user's tap opens the red pocket page that the
 * back end named, with the user's session; without a page there is nothing to open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedPocketFloatButtonTest {
    private Activity hall;
    private RedPocketFloatButton button;

    @Before
    public void openHall() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Fresco stays initialised across tests in the same process, so it is set up only the
        // first time.
        if (!Fresco.hasBeenInitialized()) {
            // As the start does (the button shows a Fresco picture).
            new FrescoAppDelegate().onAppCreate(app);
        }
        // The uid set here comes back in the opened page's URL as uid=700101, which
        // aTapOpensTheRedPocketPage checks.
        LoginResultModel login = new LoginResultModel();
        login.uid = 700101;
        login.session = "s700101";
        UserManager.getInstance().onLogin(login);
        // setup() drives the plain activity through create, start and resume before the button is
        // attached to it.
        hall = Robolectric.buildActivity(Activity.class).setup().get();
        button = new RedPocketFloatButton(hall);
        hall.setContentView(button);
        button.setFrom("hall");
    }

    @Test
    public void aTapOpensTheRedPocketPage() {
        // The second argument is the page link. The first is left empty in both tests.
        button.setData("", "http://h5.example/redpocket");

        button.findViewById(R.id.red_pocket_float_image).performClick();

        // The start is read from the hall activity's shadow because the button is attached to that
        // activity.
        Intent page = shadowOf(hall).getNextStartedActivity();
        assertNotNull("no page opened", page);
        assertEquals(InKeWebActivity.class.getName(), page.getComponent().getClassName());
        // WEBKIT_PARAMS is the extra that carries the serialized WebKitParam.
        WebKitParam param = (WebKitParam) page.getSerializableExtra("WEBKIT_PARAMS");
        // The page gets the user's session with the link.
        assertTrue(param.getUrl(), param.getUrl().startsWith("http://h5.example/redpocket?"));
        assertTrue(param.getUrl(), param.getUrl().contains("uid=700101"));
    }

    @Test
    public void withoutAPageATapOpensNothing() {
        // With an empty link, the tap is expected to start nothing.
        button.setData("", "");

        button.findViewById(R.id.red_pocket_float_image).performClick();

        assertNull(shadowOf(hall).getNextStartedActivity());
    }
}
