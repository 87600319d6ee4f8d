/*
 * Robolectric tests that open short video pages the way the app does and wait for lists filled
 * from a back end running in the same process. The back end, its users and its videos are started
 * once for the class, so users, topics and tracks added by one test stay for the others. Before
 * each test, a new viewer is added and logged in, and service info is fetched. Each test then
 * seeds data, opens a page through ShortVideoLauncher or ShortVideoNavigator, and idles the main
 * looper until rows arrive. The view-walking helpers at the end find lists that live inside
 * fragments or pager pages.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.ShortMusicSearchActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.ShortVideoMusicActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.MusicRcAdapter;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.adapter.TopicGatherAdapter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.adapter.TopicDetailFeedAdapter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicHotFeedView;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopicDetailActivity;
import com.quavatro.cyvozo.business.shortvideo.topic.ui.TopicGatherActivity;
import com.quavatro.cyvozo.business.shortvideo.nearby.adapter.ShortVideoNearbyAdapter;
import com.quavatro.cyvozo.business.shortvideo.nearby.ui.ShortVideoNearbyActivity;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.adapter.TopSpecialMenRecyclerViewAdapter;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The short video pages reached from a topic and the feed, opened the way the app opens them and
 * filled from the back end: a topic's top list, the nearby videos, the list of topics, a topic's
 * page, a music search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoPagesTest {
    /**
     * Bounds every polling loop. Once 15000 ms pass, a loop stops and the assertion after it
     * reports whatever the page reached, so a test fails instead of hanging.
     */
    private static final long TIMEOUT_MILLIS = 15000;

    /**
     * These are static, so they outlive each test. Data is added to them and never cleared until
     * the class ends.
     */
    private static Backend backend;
    private static Users users;
    private static ShortVideos videos;
    private Application app;
    private Users.Account me;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started with 0 and installed before any test runs, so every page request in the class
        // reaches this back end.
        backend = new Backend().start(0).install();
        users = Users.install(backend);
        videos = ShortVideos.install(backend, users);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        // Resetting ServiceInfoState here keeps the service info fetched by these tests from
        // leaking into the next test class.
        backend.stop();
        ServiceInfoState.reset();
    }

    @Before
    public void logIn() throws Exception {
        // Each test gets its own application, so the utilities that hold a context are pointed at
        // it again before any page is built.
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // The guard limits Fresco setup to the first test that gets here, because Fresco reports
        // itself as already initialized in the tests after it.
        if (!Fresco.hasBeenInitialized()) {
            // the list rows show avatars; the start sets Fresco up this way
            new FrescoAppDelegate().onAppCreate(app);
        }
        // the network layer's context, as the start's HttpAppListener gives it
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Cleared before login, so the fetch at the end of this method fills it afresh for this
        // test.
        ServiceInfoState.reset();
        // The login model carries the account id and a session the back end opened for it. The
        // pages' requests are then made as this viewer.
        me = users.addUser("8613800006666", "viewer");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        // Comes after onLogin, so the HTTP parameters are rebuilt from the user that was just
        // logged in.
        HttpParamsManager.getInstance().refreshUser();
        // Runs last, once the session and parameters are in place.
        MainLooperAwait.fetchServiceInfo("FEEDS_TAB_RECOMMENDS");
    }

    /** Opens the activity that the app just started, as the system would. */
    private <T extends Activity> T openStarted(Class<T> type) {
        // Takes the intent the launcher just started from the application's shadow. Checking its
        // class name makes a wrong or missing page fail here rather than at a later cast.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the page through create, start and resume, which is where it sends its
        // first request.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until the list shows count rows (the answer comes back there). */
    private static void awaitRows(RecyclerView.Adapter adapter, int count) throws InterruptedException {
        // Each round runs the callbacks posted to the main looper, where answers arrive, then
        // sleeps 10 ms to give the network thread time. Because the final check is for an exact
        // count, a list with more rows than expected fails as well.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (adapter.getItemCount() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(count, adapter.getItemCount());
    }

    @Test
    public void aTopicsTopListRanksItsPublishersByLikes() throws Exception {
        // Two publishers share one topic. Star's video gets two likers, quiet's id and 9999, which
        // is not the id of any account added here. Quiet's video gets none, so star should rank
        // first with 2 likes against 0.
        Users.Account quiet = users.addUser("8613800006001", "quiet");
        Users.Account star = users.addUser("8613800006002", "star");
        videos.addTopic("rank-topic", "street dance", "", quiet.id);
        videos.publishInTopic(quiet.id, "rank-topic", "slow", "http://127.0.0.1/s.mp4");
        ShortVideos.Feed hit = videos.publishInTopic(star.id, "rank-topic", "fast", "http://127.0.0.1/f.mp4");
        hit.likers.add(quiet.id);
        hit.likers.add(9999);

        // The launcher starts the page from the application context, and openStarted picks up that
        // intent.
        ShortVideoLauncher.openTopSpecialMenList(app, "rank-topic");
        Activity page = openStarted(com.quavatro.cyvozo.business.shortvideo.ui.activity.TopSpecialMenListActivity.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        TopSpecialMenRecyclerViewAdapter adapter = (TopSpecialMenRecyclerViewAdapter) list.getAdapter();
        awaitRows(adapter, 2);

        List<TopSpecialMenEntity.RankItem> ranked = adapter.getItems();
        assertEquals("star", ranked.get(0).nickname);
        assertEquals(1, ranked.get(0).seq);
        assertEquals("quiet", ranked.get(1).nickname);
        // The rank text is expected to start with star's like count, 2.
        assertTrue(ranked.get(0).showRankText.startsWith("2"));
    }

    @Test
    public void theNearbyListPutsTheClosestVideoFirst() throws Exception {
        // The far video is near 39.90, 116.40, and the near one is at 31.231, 121.471. The phone
        // sits at 31.230, 121.470. That is 0.001° off on each axis, about 111 m north and 95 m
        // east, roughly 146 m in all, while the far video is hundreds of kilometres away.
        Users.Account near = users.addUser("8613800006003", "neighbour");
        Users.Account far = users.addUser("8613800006004", "traveller");
        videos.publishAt(far.id, "far away", "http://127.0.0.1/far.mp4", 39.90, 116.40);
        ShortVideos.Feed close = videos.publishAt(near.id, "next door", "http://127.0.0.1/near.mp4", 31.231, 121.471);
        // the phone's own fix, which the location SDK reads
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location permissions are granted first, so the last known location below can be
        // read.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.230);
        here.setLongitude(121.470);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ShortVideoLauncher.openShortVideoNearby(app, "hall");
        Activity page = openStarted(ShortVideoNearbyActivity.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        ShortVideoNearbyAdapter adapter = (ShortVideoNearbyAdapter) list.getAdapter();
        awaitRows(adapter, 2);

        FeedUserInfoModel first = adapter.getFeeds().get(0);
        assertEquals(close.id, first.feedId);
        // The distance is parsed as a whole number of metres. The near video, about 146 m away,
        // passes the check of under 1000.
        assertTrue("distance in metres: " + first.distance, Integer.parseInt(first.distance) < 1000);
    }

    @Test
    public void theTopicListLeadsWithTheBusiestTopic() throws Exception {
        // gather-b gets two videos and gather-a one, so gather-b should lead the topic list.
        Users.Account filmer = users.addUser("8613800006005", "filmer");
        videos.addTopic("gather-a", "sunsets", "golden hour", filmer.id);
        videos.addTopic("gather-b", "cats", "", filmer.id);
        videos.publishInTopic(filmer.id, "gather-a", "one", "http://127.0.0.1/1.mp4");
        videos.publishInTopic(filmer.id, "gather-b", "two", "http://127.0.0.1/2.mp4");
        videos.publishInTopic(filmer.id, "gather-b", "three", "http://127.0.0.1/3.mp4");

        ShortVideoLauncher.openTopicGather(app, "hall");
        Activity page = openStarted(TopicGatherActivity.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        TopicGatherAdapter adapter = (TopicGatherAdapter) list.getAdapter();
        // This loop is written out instead of calling awaitRows, because topics added by other
        // tests can make the list longer than 2, and awaitRows would reject that exact count.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (adapter.getItemCount() < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        List<TopicEntity> topics = adapter.getItems();
        // The check is for at least 2 topics, because topics from other tests may also be listed.
        assertTrue("topics shown: " + topics.size(), topics.size() >= 2);
        assertEquals("cats", topics.get(0).getTopicName());
        assertEquals("gather-b", topics.get(0).getTopicId());
    }

    @Test
    public void aMusicSearchListsTheTracksWhoseTitleOrSingerMatch() throws Exception {
        // The query "rain" is meant to match the title "Rain Song" and the singer "Rainer", but
        // not "Thunder" by Bob. That gives two tracks.
        videos.addTrack(1, "pop", "Rain Song", "Ann", "http://127.0.0.1/rain.mp3", 30);
        videos.addTrack(1, "pop", "Sunny", "Rainer", "http://127.0.0.1/sunny.mp3", 40);
        videos.addTrack(2, "rock", "Thunder", "Bob", "http://127.0.0.1/thunder.mp3", 50);
        // A bare activity is the caller, so the intent that openMusicSearch starts can be read
        // from its shadow.
        Activity recordPage = Robolectric.buildActivity(Activity.class).setup().get();

        ShortVideoNavigator.openMusicSearch(recordPage, null, "record", 15);
        Intent intent = shadowOf(recordPage).getNextStartedActivity();
        ShortMusicSearchActivity page = Robolectric.buildActivity(ShortMusicSearchActivity.class, intent).setup().get();
        EditText query = (EditText) page.findViewById(R.id.edit);
        query.setText("rain");
        // Sends the keyboard's search action, which is how the page starts a search from this
        // field.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) page.findViewById(R.id.music_search_rc);
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (results.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            // Idling by 100 ms each round also runs callbacks that were posted with a delay.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        // two songs and the list's footer
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void aSongUsedOnTheMusicPageIsHandedBackToTheRecordPage() throws Exception {
        // the page opens on the first category
        videos.addTrack(0, "folk", "River Song", "Cai", "http://127.0.0.1/river.mp3", 35);
        // As in the search test, the intent is read from this caller's shadow.
        Activity recordPage = Robolectric.buildActivity(Activity.class).setup().get();

        ShortVideoNavigator.openMusicPicker(recordPage, null, null, false, "MUSIC_PAGE_FROM_RECORD", 15);
        Intent intent = shadowOf(recordPage).getNextStartedActivity();
        // The page's list lives in a fragment created after setup, so the holder looks it up again
        // in every round of the loop below.
        ShortMusicPageHolder page = new ShortMusicPageHolder(Robolectric.buildActivity(ShortVideoMusicActivity.class, intent).setup().get());
        MusicRcAdapter adapter = null;
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // The adapter stays null until the fragment's list exists. Its first item stays null until
        // the category's tracks arrive.
        while ((adapter == null || adapter.getMusicAt(0) == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            adapter = page.musicList();
        }
        assertEquals("River Song", adapter.getMusicAt(0).title);

        // a row opens on a tap and shows its use button
        RecyclerView list = page.list;
        // Without an explicit measure and layout, the list creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Tapping use is expected to finish the page with result code 4 and the chosen track in
        // the MUSIC_RESULT_ENTITY extra.
        row.findViewById(R.id.txt_music_use).performClick();

        assertTrue(page.activity.isFinishing());
        assertEquals(4, shadowOf(page.activity).getResultCode());
        ShortVideoMusicModel chosen = (ShortVideoMusicModel) shadowOf(page.activity).getResultIntent().getSerializableExtra("MUSIC_RESULT_ENTITY");
        assertEquals("River Song", chosen.title);
    }

    @Test
    public void theMusicPageShowsAUserOnTheSearchWhiteListItsSearchBar() throws Exception {
        videos.addTrack(0, "folk", "River Song", "Cai", "http://127.0.0.1/river.mp3", 35);
        // Puts this viewer on the back end's music search white list, so the page has a reason to
        // show its search bar.
        videos.allowMusicSearch(me.id);
        Activity recordPage = Robolectric.buildActivity(Activity.class).setup().get();

        ShortVideoNavigator.openMusicPicker(recordPage, null, null, false, "MUSIC_PAGE_FROM_RECORD", 15);
        Intent intent = shadowOf(recordPage).getNextStartedActivity();
        ShortVideoMusicActivity page = Robolectric.buildActivity(ShortVideoMusicActivity.class, intent).setup().get();
        View search = page.findViewById(R.id.music_top_search);
        // the white list's answer comes back on the main looper
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // First waits until the back end has received the white list request.
        while (backend.count("/api/feed/music/search_white_list") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Then runs the looper for a fixed 50 rounds of 100 ms each, because the bar's visibility
        // gives no earlier signal that the answer has arrived.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        // The search bar, once shown, opens the music search page on a tap.
        assertEquals(ShortMusicSearchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The music page and the list of its online tab, once its fragments are made. */
    private static final class ShortMusicPageHolder {
        final ShortVideoMusicActivity activity;
        /**
         * Filled in by musicList() and read after the loop, once the list exists.
         */
        RecyclerView list;

        ShortMusicPageHolder(ShortVideoMusicActivity activity) {
            this.activity = activity;
        }

        MusicRcAdapter musicList() {
            // Searches the whole window, because the online tab's list is attached inside
            // fragments rather than the activity's own layout.
            list = findList(activity.getWindow().getDecorView(), MusicRcAdapter.class);
            return list == null ? null : (MusicRcAdapter) list.getAdapter();
        }
    }

    @Test
    public void aTopicPageShowsItsNameAndItsMostLikedVideoFirst() throws Exception {
        Users.Account owner = users.addUser("8613800006006", "curator");
        videos.addTopic("detail-topic", "night skate", "wheels at night", owner.id);
        ShortVideos.Feed plain = videos.publishInTopic(owner.id, "detail-topic", "plain", "http://127.0.0.1/p.mp4");
        ShortVideos.Feed loved = videos.publishInTopic(owner.id, "detail-topic", "loved", "http://127.0.0.1/l.mp4");
        // This video belongs to another topic, so the check that exactly 2 videos are listed also
        // shows it is left out.
        videos.publishInTopic(owner.id, "other-topic", "elsewhere", "http://127.0.0.1/e.mp4");
        // The loved video gets one like and the plain one none, so loved should come first.
        loved.likers.add(4242);

        ShortVideoLauncher.openTopicDetail(app, "detail-topic", "", "hall", true);
        Activity page = openStarted(TopicDetailActivity.class);
        TextView title = (TextView) page.findViewById(R.id.topic_detail_title);
        ViewPager tabs = (ViewPager) page.findViewById(R.id.pager);
        TopicDetailFeedAdapter hot = null;
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // The pager can create its hot page after the first rounds, so the adapter is looked up
        // again after each idle.
        while ((hot == null || hot.getFeeds() == null || hot.getFeeds().size() < 2) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            hot = hotFeeds(tabs);
        }

        assertEquals("night skate", title.getText().toString());
        assertEquals(2, hot.getFeeds().size());
        assertEquals(loved.id, hot.getFeeds().get(0).feedId);
        assertEquals(plain.id, hot.getFeeds().get(1).feedId);
    }

    /** The feed list of the topic page's first tab (the hot videos), once it is made. */
    private static TopicDetailFeedAdapter hotFeeds(ViewGroup pager) {
        // Only pages the pager has already created are its children. The first TopicHotFeedView
        // that holds a TopicDetailFeedAdapter list is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i) instanceof TopicHotFeedView ? findList(pager.getChildAt(i)) : null;
            if (list != null && list.getAdapter() instanceof TopicDetailFeedAdapter) {
                return (TopicDetailFeedAdapter) list.getAdapter();
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        // Matches a list with any adapter. A list whose adapter is still null is skipped, because
        // isInstance(null) is false.
        return findList(view, RecyclerView.Adapter.class);
    }

    /** The first list in view whose adapter is of the given type. */
    private static RecyclerView findList(View view, Class<?> adapterType) {
        // A depth-first search in child order, so the first matching list in layout order wins. A
        // ViewGroup with no match returns null.
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
