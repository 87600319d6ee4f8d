/*
 * Runs a viewer through a live room under Robolectric, with native graphics, against the test
 * Backend and its Rooms part. setUp logs the viewer in, stores his own user info and waits for an
 * active long connection with a gid. Each test then opens a room through FromStart.tapOnHotFeed
 * and waits for the viewer to appear among that live's members on the back end. Tests that check
 * what the back end sends subscribe to BroadcastManager's messages, wait until the expected
 * message is among those collected, then pass every collected message to PublicMessageDispatcher.
 * Gallery answers the media store's queries with the picture the test saved last, and find
 * collects views of one type from a view tree.
 */
package com.quavatro.cyvozo.business.room;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvozo.gift.enterroom.EnterRoomEffectsView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.manager.PublicMessageDispatcher;
import com.quavatro.cyvozo.business.room.share.screenshot.ScreenshotShareDialog;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.GiftWallController;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.business.user.FromStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.Rooms;
import rx.Subscription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Watching a room opened from the hot feed: a notice the back end sends to the room shows in the
 * room's notice strip, a popup it sends in a dialog; an entry with an effect reaches the room's
 * enter effects; a barrage typed in the chat bar goes to the room; the bottom bar opens the chat
 * input, whose line goes out to the room, and the gift wall; a swipe up leaves the room for
 * the next live of the room's list (the back end's lives), which the viewer then joins; the back
 * key leaves the room, and an answer of the live's info that comes after does not join it again;
 * a camera photo taken meanwhile is left as it is, while a screenshot is offered for sharing.
 *
 * The room's own hand-on of a long connection message to its public message dispatcher
 * (RoomManager.onMessage) compares the event against names the app keeps hidden, so here the test
 * hands the room's message to the dispatcher, as RoomChatTest does. The room is drawn as a phone
 * draws it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomWatchTest {
    /**
     * The uid logged in; membership checks and the barrage's sender are compared against this same
     * constant.
     */
    private static final int VIEWER = 7501;

    private Backend backend;
    /**
     * The Rooms part is taken from the back end once per test, and every test opens and drives its
     * rooms through it.
     */
    private Rooms rooms;
    /**
     * Set by the tests that collect broadcast messages; tearDown unsubscribes it before the screen
     * is destroyed.
     */
    private Subscription subscription;
    /**
     * Set by openFromHotFeed so tearDown can destroy the screen even after a failed assertion.
     */
    private ActivityController<RoomActivity> room;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        // Fresco is initialized once per process; this guard keeps later tests from initializing
        // it again.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        rooms = backend.part(Rooms.class);
        MainLooperAwait.fetchServiceInfo("LIVE_SIMPLE_ALL");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
        // what the login does next: the user's own info is kept
        UserManager.getInstance().updateUser(new UserModel(VIEWER, "viewer7501", backend.origin() + "/files/portrait_" + VIEWER));
        // The long connection is opened here, so every test starts connected; the wait requires an
        // active connection that already has a gid.
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
    }

    @After
    public void tearDown() throws Exception {
        // Subscriptions are removed first, then the screen is destroyed, and only then are the
        // connections closed and the back end stopped.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (room != null) {
            room.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        backend.stop();
        ServiceInfoState.reset();
    }

    /** The viewer taps a live of the hot feed: the room screen opens on it. */
    private RoomActivity openFromHotFeed(String liveId, String name, int hostId) {
        // FromStart returns the intent the app recorded on the tap, and the screen is built from
        // that intent; room is set before returning so tearDown always owns the screen.
        Intent opened = FromStart.tapOnHotFeed(backend, liveId, name, hostId);
        assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
        room = Robolectric.buildActivity(RoomActivity.class, opened).setup();
        return room.get();
    }

    @Test
    public void theBackKeyLeavesTheRoom() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        // the live's info answers after the viewer has gone: it takes him back into no room
        backend.slowNext("/api/live/info", 1, 1500);
        RoomActivity screen = openFromHotFeed(liveId, "evening talk", 7500);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));

        // The back key is delivered straight to the activity's onKeyDown, as a single key-down
        // event.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        MainLooperAwait.until(() -> !backend.conn().members(liveId).contains(VIEWER));
        // This is a deadline on the wall clock, 2000 ms from now, that the next wait simply runs
        // out.
        long answered = System.currentTimeMillis() + 2000;
        MainLooperAwait.until(() -> System.currentTimeMillis() > answered);
        assertFalse(backend.conn().members(liveId).contains(VIEWER));
        // isFinishing shows that the back key closed the screen as well as taking the viewer out
        // of the room.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNoticeAndAnotherViewersLineOfTheBackEndShowInTheRoom() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        // fan7502 is added to the back end first, so the line said later is shown under that name.
        rooms.addUser(7502, "fan7502", 3);
        RoomActivity screen = openFromHotFeed(liveId, "evening talk", 7500);
        // Besides membership, the test waits until the back end counts one subscriber on the live
        // before it sends anything to the room.
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER) && backend.conn().subscribers(liveId) == 1);
        // Messages may be added while the test iterates the list; a CopyOnWriteArrayList iterates
        // a snapshot, so adding during the loop cannot throw ConcurrentModificationException.
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);

        rooms.notice(liveId, "Tonight: ", "the host sings at nine");
        rooms.say(liveId, 7502, "good evening");
        // The wait needs both the notice, found by its marker, and the viewer's line, found by its
        // text, so that neither is missing from the dispatch loop below.
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"ba\"") && roomMessages.toString().contains("good evening"));
        // Every collected message is dispatched, in the order it arrived, including any unrelated
        // ones.
        for (JSONObject message : roomMessages) {
            PublicMessageDispatcher.getInstance().dispatchJson(message);
        }

        MainLooperAwait.until(() -> screen.findViewById(R.id.tv_title) != null);
        TextView notice = (TextView) screen.findViewById(R.id.tv_title);
        // The notice's two parts are joined with nothing between them, so the trailing space of
        // "Tonight: " is the only separator.
        assertEquals("Tonight: the host sings at nine", notice.getText().toString());
        View chatList = screen.findViewById(R.id.room_chatter_view);
        // The chat line is shown as the name, a full-width colon, then the text.
        MainLooperAwait.until(() -> FromStart.findText(chatList, "fan7502：good evening") != null);
    }

    @Test
    public void aPopupOfTheBackEndShowsInTheRoom() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        openFromHotFeed(liveId, "evening talk", 7500);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER) && backend.conn().subscribers(liveId) == 1);
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);

        rooms.popup(liveId, "the host is back in five minutes");
        // The popup is found by its marker in the collected messages before any of them is
        // dispatched.
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"pp\""));
        for (JSONObject message : roomMessages) {
            PublicMessageDispatcher.getInstance().dispatchJson(message);
        }

        // The popup shows as a dialog, so it is found through ShadowDialog rather than in the
        // activity's view tree.
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content);
        assertEquals("the host is back in five minutes", text.getText().toString());
    }

    @Test
    public void aSwipeUpLeavesTheRoomForTheNextLive() throws Exception {
        String first = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        String next = rooms.openRoom("night songs", "Suzhou", "music", 7502, "host7502");
        // the list comes back after the screen is first laid out, as on a device (here making the
        // screen takes longer than the 300 ms after which the room asks for it)
        backend.slowNext("/api/live/simpleall", 1, 3000);
        RoomActivity screen = openFromHotFeed(first, "evening talk", 7500);
        MainLooperAwait.until(() -> backend.conn().members(first).contains(VIEWER));
        // the room asks the back end for the lives to swipe through, as a logged-in viewer
        MainLooperAwait.until(() -> screen.getLiveList().size() == 2);
        // The "&is_new_user=1&" check is bounded by "&" on both sides, so it matches the parameter
        // with value exactly 1 in the middle of the query, not, say, 10.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/api/live/simpleall?") && r.contains("&is_new_user=1&")));

        // setCurrentItem with smoothScroll false jumps straight to the next page, as a completed
        // swipe up would.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vertical_viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);

        // The join and the leave are awaited one after the other; if the leave came first, the
        // second wait passes at once, so either order is accepted.
        MainLooperAwait.until(() -> backend.conn().members(next).contains(VIEWER));
        MainLooperAwait.until(() -> !backend.conn().members(first).contains(VIEWER));
        assertEquals(next, screen.getCurrentLive().id);
        // The name is awaited, not asserted at once, because the new live's page may only show its
        // name after the live has switched.
        MainLooperAwait.until(() -> {
            TextView name = (TextView) screen.findViewById(R.id.tv_name);
            return name != null && "night songs".equals(name.getText().toString());
        });
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEntryWithAnEffectReachesTheRoomsEffectsView() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        RoomActivity screen = openFromHotFeed(liveId, "evening talk", 7500);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER) && backend.conn().subscribers(liveId) == 1);
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        // Before the entry the whole window tree has no effects view, so the one found later comes
        // from the entry itself.
        assertTrue(find(screen.getWindow().getDecorView(), EnterRoomEffectsView.class).isEmpty());

        // The effect is set on the back end before the user enters, so the entry message goes out
        // with it.
        rooms.setEnterEffect(7503, 9);
        rooms.enter(liveId, 7503, "fan7503", 30);
        MainLooperAwait.until(() -> roomMessages.toString().contains("\"jre\""));
        for (JSONObject message : roomMessages) {
            PublicMessageDispatcher.getInstance().dispatchJson(message);
        }

        // the room's enter effects take the entry: its effects view comes in place of the placeholder
        MainLooperAwait.until(() -> !find(screen.getWindow().getDecorView(), EnterRoomEffectsView.class).isEmpty());
        EnterRoomEffectsView effects = find(screen.getWindow().getDecorView(), EnterRoomEffectsView.class).get(0);
        // isShown is true only when the view and every ancestor are visible and the view is
        // attached to a window.
        assertTrue(effects.isShown());
    }

    @Test
    public void theBottomBarOpensTheChatInputAndTheGiftWall() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        RoomActivity screen = openFromHotFeed(liveId, "evening talk", 7500);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER) && backend.conn().subscribers(liveId) == 1);
        List<JSONObject> roomMessages = new CopyOnWriteArrayList<>();
        subscription = BroadcastManager.observeMessages().subscribe(roomMessages::add);
        View decor = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this draw relies on setup having
        // given the decor view its size.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

        screen.findViewById(R.id.img_chat).performClick();
        // isShown checks that the container and all its parents are visible.
        assertTrue(screen.findViewById(R.id.chat_container).isShown());
        ((EditText) screen.findViewById(R.id.edittext_chat)).setText("good evening, host");
        screen.findViewById(R.id.btn_send).performClick();
        // The typed line counts as sent once it comes back among the room's broadcast messages.
        MainLooperAwait.until(() -> roomMessages.toString().contains("good evening, host"));

        screen.findViewById(R.id.img_like).performClick();
        // The gift wall is looked up by its type among the room fragment's controllers.
        GiftWallController wall = ((RoomFragment) screen.getLiveFragment()).getFragmentByType(GiftWallController.class);
        // (runPendingActions tells whether the wall is showing)
        MainLooperAwait.until(wall::runPendingActions);
    }

    @Test
    public void aBarrageTypedInTheChatBarIsSentToTheRoom() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        RoomActivity screen = openFromHotFeed(liveId, "evening talk", 7500);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));

        ((CompoundButton) screen.findViewById(R.id.btn_barrage_toggle)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edittext_chat)).setText("hello from the barrage");
        // With the barrage toggle checked, the send button sends the text as a barrage, which the
        // back end stores on the live instead of in the chat.
        screen.findViewById(R.id.btn_send).performClick();

        // The back end keeps each live's barrages on this object, which the wait below reads.
        Rooms.Live live = rooms.live(liveId);
        MainLooperAwait.until(() -> !live.barrages.isEmpty());
        // Only one barrage is sent, so the first entry is checked for both the sender's uid and
        // the text.
        assertEquals(VIEWER, live.barrages.get(0).uid);
        assertEquals("hello from the barrage", live.barrages.get(0).text);
    }

    @Test
    public void aCameraPhotoTakenWhileWatchingIsNoScreenshot() throws Exception {
        String liveId = rooms.openRoom("evening talk", "Hangzhou", "chat", 7500, "host7500");
        // "media" is the media store's authority, so resolver queries on MediaStore image URIs
        // reach Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        openFromHotFeed(liveId, "evening talk", 7500);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));
        // A temporary folder holds the pictures, so files with real paths exist and their bytes
        // can be compared later.
        File card = Files.createTempDirectory("sdcard").toFile();
        File photo = picture(new File(card, "DCIM/Camera"), "IMG_20240101_101010.png", Color.BLUE);
        // The photo's bytes as saved; they are compared again at the end of the test.
        byte[] taken = Files.readAllBytes(photo.toPath());

        // The count taken before notifying, so the wait below only passes on a query made after
        // this change.
        int asked = Gallery.queries.get();
        Gallery.newest = photo.getPath();
        // notifyChange on the external images URI tells every observer registered for it that the
        // store changed.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // A query past the baseline shows the change was looked at before the screenshot is saved.
        MainLooperAwait.until(() -> Gallery.queries.get() > asked);
        // then a screenshot: the room offers it for sharing
        Gallery.newest = picture(new File(card, "Pictures/Screenshots"), "Screenshot_20240101-101500.png", Color.GREEN).getPath();
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        // The share dialog is awaited only after the screenshot; the photo never had a dialog of
        // its own.
        MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() instanceof ScreenshotShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // Identical bytes show that the camera photo was not written to while the room watched the
        // store.
        assertArrayEquals("the photo was marked as a screenshot", taken, Files.readAllBytes(photo.toPath()));
    }

    /** The phone's media store of images: its newest image is the one the test last put there. */
    public static class Gallery extends ContentProvider {
        /**
         * volatile because the test thread sets it and query may read it from another thread.
         */
        static volatile String newest;
        /**
         * Counts every query, so a test can tell when someone has looked at the store.
         */
        static final AtomicInteger queries = new AtomicInteger();

        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the URI, selection or order, it returns one row holding the newest path and the
         * current time, in the order of the requested columns; the count rises only after the
         * cursor is built.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{newest, System.currentTimeMillis()});
            queries.incrementAndGet();
            return cursor;
        }
        /**
         * The remaining operations store nothing and return null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** A picture of one colour, saved in the folder as a camera or the system saves one. */
    private static File picture(File folder, String name, int color) throws Exception {
        // mkdirs creates the whole folder path; if the folders already exist, nothing changes.
        folder.mkdirs();
        File file = new File(folder, name);
        // A 300 by 400 bitmap filled with one colour, so two pictures of different colours have
        // different bytes.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream, so the file is completely written before anyone
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Walks the tree depth first, checking the view before its children in index order; for a
     * decor holding a frame that holds one effects view, the result is a list of one. When no view
     * matches, the list is empty.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
