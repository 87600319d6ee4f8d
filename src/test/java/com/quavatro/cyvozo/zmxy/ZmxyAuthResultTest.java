/*
 * Runs the zmxy initializer on the test application, opens a zmxy result link through UrlRouter,
 * and checks the recorded intent. It must be for InkeReactActivity, name the Authentication
 * component, and carry the link's biz_no and passed values, plus from_source 1, in the
 * LAUNCH_OPTIONS bundle.
 */
package com.quavatro.cyvozo.zmxy;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.rn.InkeReactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The credit check's result: once the start's module has registered the zmxy route, the result
 * link the credit service sends back opens the Authentication page with the link's parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZmxyAuthResultTest {

    @Test
    public void theResultLinkOpensTheAuthenticationPageWithItsParameters() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // The route is registered here; without this call, openLink has no zmxy route to use.
        new ZmxyAuthInitializer().onAppCreate(app);

        // The link's query-style pairs become the page's launch options; "web" is passed as the
        // link's source.
        UrlRouter.openLink(app, "blive://pname=zmxy&biz_no=ZM7001&passed=true", "web");

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened", opened);
        assertEquals(InkeReactActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Authentication", opened.getStringExtra("COMPONENT_NAME"));
        Bundle options = opened.getBundleExtra("LAUNCH_OPTIONS");
        assertEquals("ZM7001", options.getString("biz_no"));
        // The parameters arrive as strings; "true" is not turned into a boolean.
        assertEquals("true", options.getString("passed"));
        // from_source is not in the link, so the route adds it, as an int.
        assertEquals(1, options.getInt("from_source"));
    }
}
