/*
 * Robolectric tests that open GalleryActivity the way the chat does, with a ContentProvider
 * registered under the MediaStore authority that serves two PNG files written in setUp.
 * openFromChat builds the activity, runs the main looper until the list's adapter holds both
 * pictures, then measures and lays out the RecyclerView so that rows can be clicked. One test
 * clicks a row and expects CommonShowActivity to start with GalleryMediaCache holding both items.
 * The other selects a row, presses complete and expects a single GalleryResultEvent carrying the
 * token and the file path. The test object receives these events through onEvent, and it is
 * registered on the default EventBus only between setUp and tearDown.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.ui.activity.CommonShowActivity;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery as the chat opens it: it lists the device's pictures (from MediaStore), a picture
 * opens the preview that pages through them, and the pictures picked go back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryPageTest {

    /** The device's picture store, holding the given files. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates can read the files. setUp
         * clears and refills it before it registers the provider, so each test sees only its own
         * two files, and the rows follow the order of this list.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query ignores the uri, projection, selection and sort order, and always returns
            // these three columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            for (int i = 0; i < files.size(); i++) {
                // _ID is the index plus one (1 and 2) and DATA is the file path. DATE_ADDED rises
                // by one per file, so picture1.png gets a larger value than picture0.png.
                cursor.addRow(new Object[]{i + 1, files.get(i).getPath(), 1500000000 + i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Collects the events that onEvent receives. The pick test expects exactly one entry after
     * complete is pressed.
     */
    private final List<GalleryActivity.GalleryResultEvent> results = new ArrayList<>();

    private Application app;

    /**
     * greenrobot EventBus finds subscriber methods by the name onEvent and their parameter type,
     * so renaming this method stops results from being filled.
     */
    public void onEvent(GalleryActivity.GalleryResultEvent event) {
        results.add(event);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app-wide helpers get the Robolectric application before any gallery code reads them.
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        // Fresco setup is process-wide, so this guard stops a second test in the same process from
        // initializing it again.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Pictures.files.clear();
        // Writes two 40x30 PNGs, picture0.png and picture1.png. The count of 2 must match the item
        // count that openFromChat waits for and the count the tests assert.
        for (int i = 0; i < 2; i++) {
            File png = new File(app.getCacheDir(), "picture" + i + ".png");
            FileOutputStream out = new FileOutputStream(png);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Pictures.files.add(png);
        }
        // Registered after the files exist, so the gallery's MediaStore queries reach Pictures and
        // see both rows.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // tearDown unregisters this object so that the default bus does not keep instances from
        // earlier tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Opens the gallery with the extras the chat's album button gives it. */
    private GalleryActivity openFromChat(int token) throws Exception {
        // "extra.use.event" set to true makes the result arrive as a GalleryResultEvent, which
        // onEvent collects. The token travels with the request and comes back in that event.
        Intent intent = new Intent(app, GalleryActivity.class);
        intent.putExtra("extra.show.video", false);
        intent.putExtra("extra.use.event", true);
        intent.putExtra("extra.token", token);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // Items arrive after setup() returns, so this loop runs the main looper every 20 ms for up
        // to 5 s until both are listed. On timeout it falls through, and the caller's count
        // assertion then fails.
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Measuring and laying out at 720x1280 makes the RecyclerView bind rows. Without this,
        // findViewHolderForAdapterPosition would find no holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return activity;
    }

    @Test
    public void theDevicesPicturesAreListedAndOneOpensThePreview() throws Exception {
        GalleryActivity activity = openFromChat(7);
        RecyclerView list = activity.findViewById(R.id.recycle_view);

        assertEquals(2, list.getAdapter().getItemCount());
        // A click on the row itself, not on its select frame, opens the preview.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals(CommonShowActivity.class.getName(), preview.getComponent().getClassName());
        // The preview pages through the items in this cache, so it must hold both listed pictures.
        assertEquals(2, GalleryMediaCache.getInstance().getItems(false).size());
    }

    @Test
    public void thePicturesPickedGoBackToTheChat() throws Exception {
        GalleryActivity activity = openFromChat(7);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        TextView complete = activity.findViewById(R.id.tv_complete);
        // Complete stays disabled while nothing is picked.
        assertTrue(!complete.isEnabled());

        // The select frame picks the row without opening the preview. Idling runs the posted UI
        // update before isEnabled is checked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(complete.isEnabled());
        complete.performClick();

        assertEquals(1, results.size());
        // The token given to openFromChat comes back unchanged.
        assertEquals(7, results.get(0).token);
        assertEquals(1, results.get(0).items.size());
        // Because the provider ignores the sort order, the test expects position 0 to be the first
        // provider row, picture0.png.
        assertEquals(Pictures.files.get(0).getPath(), results.get(0).items.get(0).picUrl);
        assertTrue(activity.isFinishing());
    }
}
