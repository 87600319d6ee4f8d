package com.quavatro.cyvozo.business.room.adsvideo;

import android.app.Activity;
import android.app.Application;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.presenter.LiveAdsListPresenter;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.LiveAdsListView;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.LiveAdsPullToRefresh;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The room's ad task list (nothing opens it yet; its presenter's model answers here, as the back
 * end's stand-in has no task list): a pull reloads the list and the refresh ends with its answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveAdsListRefreshTest {

    @Test
    public void aPullReloadsTheTaskListAndEndsTheRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        new FrescoAppDelegate().onAppCreate(app);
        Activity room = MainFrames.show(Robolectric.buildActivity(Activity.class));
        LiveAdsListView tasks = new LiveAdsListView(room);
        room.setContentView(tasks);
        AtomicInteger asked = new AtomicInteger();
        tasks.setPresenter(new LiveAdsListPresenter(tasks, liveid -> {
            asked.incrementAndGet();
            ObjectResponse<LiveAdsListEntity> answer = new ObjectResponse<>(LiveAdsListEntity.class);
            answer.handleResult("{\"dm_error\":0,\"task_time\":0,\"tasks\":[{\"task_id\":\"t1\",\"task_title\":\"watch the clip\",\"task_status\":1,\"task_awards\":5}]}");
            return Observable.just(answer);
        }));

        LiveAdsPullToRefresh pull = (LiveAdsPullToRefresh) tasks.findViewById(R.id.pull_refresh);
        pull.autoRefresh(true);
        // frames until the refresh ends (the header stays its shortest time)
        MainFrames.until(() -> !pull.isRefreshing());
        assertEquals(1, asked.get());
        assertFalse(pull.isRefreshing());
        // the task shows as a row of the list
        MainFrames.until(() -> tasks.findViewById(R.id.tv_item_title) != null);
        assertEquals("watch the clip", ((android.widget.TextView) tasks.findViewById(R.id.tv_item_title)).getText().toString());
    }
}
