/*
 * Attaches UserAppModule to a plain Robolectric Application and checks what ServiceCenter then
 * resolves for RelationService and UserActionService: a BlacklistService, and one object for both.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.user.blacklist.BlacklistService;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.relation.RelationService;
import com.quavatro.cyvozo.mechanism.servicecenter.service.UserActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The user module, attached as the app starts, gives other modules the black list: the room's
 * block and unblock calls reach one BlacklistService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAppModuleBlacklistTest {

    @Test
    public void attachRegistersTheBlacklistForBlockingAndUnblocking() {
        Application app = RuntimeEnvironment.getApplication();
        // Both context holders get the application before the module is attached.
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);

        // onAppAttach is called by hand, because the plain Application in the config attaches no
        // modules.
        new UserAppModule().onAppAttach(app);

        RelationService relation = ServiceCenter.resolve(RelationService.class);
        UserActionService actions = ServiceCenter.resolve(UserActionService.class);
        assertTrue(relation instanceof BlacklistService);
        // assertSame checks identity, so one instance serves both interfaces.
        assertSame(relation, actions);
    }
}
