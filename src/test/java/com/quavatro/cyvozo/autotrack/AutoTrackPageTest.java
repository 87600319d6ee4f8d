package com.quavatro.cyvozo.autotrack;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.quavatro.cyvozo.autotrack.monitor.biz.AutoClickInterceptor;
import com.quavatro.cyvozo.autotrack.monitor.biz.BehaviorInfoManager;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Auto-track's pages: each page that ends gets its end on its own record. (Apart from
 * AutoTrackUploadTest, whose heartbeat case needs the first init of its JVM.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoTrackPageTest {

    @Test
    public void aPageThatEndsAfterAPopupStartedEndsItsOwnRecord() {
        AutoTrackConfig config = new AutoTrackConfig();
        config.appid = "cyvozo";
        config.uploadUrl = "http://127.0.0.1:9/upload";
        config.configUrl = "http://127.0.0.1:9/config";
        AutoTrackManager.getInstance().initAutoTrack(RuntimeEnvironment.getApplication(), config);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        // A popup window's view starts a page of its own while the activity is still shown.
        new AutoClickInterceptor().trackWindowManagerView(new View(RuntimeEnvironment.getApplication()));
        page.pause();

        List<BehaviorModel> models = BehaviorInfoManager.getInstance().getBehaviorModels();
        BehaviorModel activityModel = models.get(models.size() - 2);
        BehaviorModel popupModel = models.get(models.size() - 1);
        assertEquals(Activity.class.getName(), activityModel.pageModel.pageName);
        assertTrue(activityModel.pageModel.endTime > 0);
        assertEquals(0, popupModel.pageModel.endTime);
    }
}
