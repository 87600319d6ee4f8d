/*
 * Logs in an account with two published short videos and opens VideosPage, a page defined only
 * here that shows UserVideoListView for the logged-in uid, then waits for the list to load. The
 * back end is started inside the test with all its parts and stopped at its end. Fresco is set up
 * only if no earlier test in the process did it, because the list shows images. The login, the
 * HTTP parameter refresh and the service info fetch all come before the page is built: initPage
 * reads the uid, and the view's request needs a host.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.ui.view.UserVideoListView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;

/**
 * The user's video list (UserVideoListView), which no screen of the tree opens, shown in a page of
 * its own: it asks for the user's short videos and shows them in place of its loading bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserVideoListTest {

    /**
     * A one-page activity whose initPage hands showPage the view class and a ViewParam whose data
     * is a UserModel carrying only the uid.
     */
    public static class VideosPage extends OnePageSwipebackActivity {
        @Override
        protected void initPage() {
            ViewParam param = new ViewParam();
            UserModel user = new UserModel();
            // Read when the activity is created, so the login has to happen first.
            user.id = UserManager.getInstance().getUid();
            param.data = user;
            showPage(UserVideoListView.class, param);
        }
    }

    @Test
    public void theListShowsTheUsersVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        // Skips the setup when an earlier test in the same process already did it.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Backend backend = Backend.startAll(0).install();
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800061616", "filmer");
        // Two videos are published for the account, so the adapter should end with 2 items.
        backend.part(ShortVideos.class).publish(me.id, "first clip", "http://127.0.0.1/a.mp4", "http://127.0.0.1/a.jpg");
        backend.part(ShortVideos.class).publish(me.id, "second clip", "http://127.0.0.1/b.mp4", "http://127.0.0.1/b.jpg");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // Fetches the service info that gives the feed requests their host.
        MainLooperAwait.fetchServiceInfo("FEEDS");

        VideosPage page = Robolectric.buildActivity(VideosPage.class).setup().get();
        View loading = page.findViewById(R.id.loading_progressbar);
        RecyclerView list = page.findViewById(R.id.user_video_list_recycleview);
        // Waits until the loading bar is no longer VISIBLE; the assertion then requires INVISIBLE
        // in particular, not GONE.
        MainLooperAwait.until(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        // One item per published video: 2.
        assertEquals(2, list.getAdapter().getItemCount());
        backend.stop();
    }
}
