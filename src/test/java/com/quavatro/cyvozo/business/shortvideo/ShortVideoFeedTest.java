/*
 * Calls FeedCtrl's feed requests directly against a Backend that carries Users and ShortVideos
 * parts and is started once for the class. Before each test, a new user is added and logged in,
 * the HTTP params are refreshed with that user, and service info is fetched again. Each request
 * observable runs to its last value through answer, which waits on the main looper. The tests then
 * compare the parsed models both with the backend's own Feed records and with the logged-in
 * account.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentsResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.HotFeedTopResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.SendFeedResultEntity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import rx.Observable;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Short videos through the feed requests the screens make: a published video comes first in the
 * recommend list, a like and a comment change what the feed tells its viewers, and only the
 * owner deletes a feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoFeedTest {
    private static Backend backend;
    private static Users users;
    private static ShortVideos videos;
    /**
     * Reassigned before every test; the tests compare it with the uids that the backend records.
     */
    private Users.Account me;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        users = Users.install(backend);
        // Installed after Users and given it, since feeds refer to users' accounts.
        videos = ShortVideos.install(backend, users);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
        ServiceInfoState.reset();
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        me = users.addUser("8613800007777", "filmer");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        // The session comes from the backend's openSession. refreshUser follows onLogin so that it
        // reads the user who has just logged in.
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        // Reset right before the fetch, so service info is loaded again for each test.
        ServiceInfoState.reset();
        // the host table comes from the back end's service info
        MainLooperAwait.fetchServiceInfo("FEEDS_TAB_RECOMMENDS");
    }

    /**
     * The request layer hands its answer to the main thread (this test's thread): the last answer
     * (a cached one may come first), waited for by idling the main looper.
     */
    private static <T> T answer(Observable<T> request) {
        try {
            // last() keeps only the final emission; with RxJava 1 a request that completes with no
            // value fails with NoSuchElementException. That failure, or any other, is rethrown as
            // an AssertionError.
            T result = MainLooperAwait.first(request.last());
            assertNotNull("no answer", result);
            return result;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the list's first item and casts it; an empty list or a first item of another IFeed
     * type fails the test with an exception.
     */
    private static FeedUserInfoModel first(HotFeedTopResultModel list) {
        IFeed feed = list.feeds.get(0);
        return (FeedUserInfoModel) feed;
    }

    @Test
    public void aPublishedVideoLeadsTheRecommendList() {
        // Only two of these values are checked later: the listed feed's content must contain
        // "v.mp4" and its title must be "sunset".
        String content = "{\"mp4_url\":\"http://127.0.0.1/v.mp4\",\"cover_url\":\"http://127.0.0.1/c.jpg\"}";
        ObjectResponse<SendFeedResultEntity> sent = answer(FeedCtrl.sendFeed(content, 0, "", "", 0, "md5", "sunset", 12,
                "", "", "over the bay", "raw", "", "", null, "", "720*1280", "", ""));
        assertTrue(sent.isSuccess());
        long feedId = sent.getData().feed.feedId;

        // The new feed must be first in the list, carrying the logged-in user's uid and nickname.
        HotFeedTopResultModel list = answer(FeedCtrl.getRecommendFeeds("0", "0", 0, 20, "hot", null)).getData();
        FeedUserInfoModel top = first(list);
        assertEquals(feedId, top.feedId);
        assertEquals(me.id, top.uid);
        assertEquals("filmer", top.nickname);
        assertEquals("sunset", top.title);
        assertTrue(top.content.contains("v.mp4"));
    }

    @Test
    public void aLikeAndACommentChangeTheFeedForItsViewers() {
        Users.Account owner = users.addUser("8613800008888", "owner");
        ShortVideos.Feed feed = videos.publish(owner.id, "dance", "http://127.0.0.1/d.mp4", "http://127.0.0.1/d.jpg");
        String feedId = String.valueOf(feed.id);

        // The logged-in user likes the feed; seen from that user, the first listed feed shows
        // is_liked 1 and likeCount 1.
        answer(FeedCtrl.likeFeed(feedId, String.valueOf(owner.id), "hot", "", null));
        FeedUserInfoModel seen = first(answer(FeedCtrl.getRecommendFeeds("0", "0", 0, 20, "hot", null)).getData());
        assertEquals(feed.id, seen.feedId);
        assertEquals(1, seen.is_liked);
        assertEquals(1, seen.likeCount);

        // Unliking removes the logged-in uid from feed.likers, the backend's own record.
        answer(FeedCtrl.unlikeFeed(feedId, String.valueOf(owner.id), null));
        assertFalse(feed.likers.contains(me.id));

        // After one comment, the comment list reports total 1 with this user as its author, and
        // the recommend list's commentsCount becomes 1.
        answer(FeedCtrl.addComment(owner.id, feed.id, "nice moves", "", "hot", "", ""));
        FeedCommentsResultModel comments = answer(FeedCtrl.getFeedComments(owner.id, feed.id, 0, 20)).getData();
        assertEquals(1, comments.total);
        assertEquals("nice moves", comments.feedCommentModels.get(0).content);
        assertEquals(me.id, comments.feedCommentModels.get(0).uid);
        assertEquals(1, first(answer(FeedCtrl.getRecommendFeeds("0", "0", 0, 20, "hot", null)).getData()).commentsCount);
    }

    @Test
    public void onlyTheOwnerDeletesAFeed() {
        Users.Account other = users.addUser("8613800009999", "other");
        ShortVideos.Feed theirs = videos.publish(other.id, "theirs", "http://127.0.0.1/t.mp4", "");
        // Deleting another user's feed answers unsuccessful, and the backend still holds that
        // feed.
        assertFalse(answer(FeedCtrl.deleteFeed(theirs.id, null)).isSuccess());
        assertNotNull(videos.feed(theirs.id));

        ShortVideos.Feed mine = videos.publish(me.id, "mine", "http://127.0.0.1/m.mp4", "");
        // The owner's delete succeeds, and videos.feed then returns null for that id.
        assertTrue(answer(FeedCtrl.deleteFeed(mine.id, null)).isSuccess());
        assertEquals(null, videos.feed(mine.id));
    }
}
