/*
 * Covers the audio room's playlist and the local music screen. A fake media provider, registered
 * under the "media" authority, supplies the device songs, and each test polls with await until
 * screens fill. RecyclerViews are measured and laid out by hand so their view holders exist before
 * rows are read or clicked. The first test follows the playlist dialog's add button into
 * LocalMusicActivity, adds a song and checks both the dialog's list and PlaylistManager. The other
 * tests cover deleting a downloaded net song in manage mode, and paging the song sheet's
 * recommendations from a back end holding 51 songs.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.search.AudioAccoRecListView;
import com.quavatro.cyvozo.business.audio.playlist.search.AudioAccoSearchListDialog;
import com.quavatro.cyvozo.business.audio.playlist.ui.AudioRoomPlaylistDialog;
import com.quavatro.cyvozo.business.audio.playlist.ui.LocalMusicActivity;
import com.quavatro.cyvozo.business.room.HostGoLive;
import com.quavatro.cyvozo.business.room.acco.AccoDownloadJob;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalManager;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccoTrackModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.Accompaniments;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's playlist in an audio room: empty at first, its add button opens the local music
 * screen, which lists the device's music (no short clips, no flac), newest first; a song added
 * there shows in the room's playlist at once and is kept. Its button to fetch songs from the net
 * opens the song search sheet with its search box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMusicPlaylistTest {

    /** The device's music library, as the media provider answers it. */
    public static class DeviceMusic extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, columns, selection and order and always returns the same four rows, so
         * the filtering and sorting are the app's. The 20-second "ring" clip and the flac file are
         * dropped; Evening (added 1600) sorts before First Light (1500), leaving 2 rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATE_ADDED});
            cursor.addRow(new Object[]{"First Light.mp3", "band A", "/sdcard/Music/first.mp3", 200000, 1500});
            cursor.addRow(new Object[]{"ring", "phone", "/sdcard/Ringtones/ring.mp3", 20000, 1700});
            cursor.addRow(new Object[]{"Lossless", "band B", "/sdcard/Music/lossless.flac", 300000, 1800});
            cursor.addRow(new Object[]{"Evening", "band C", "/sdcard/Music/evening.mp3", 180000, 1600});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods do nothing, since the tests only query the library.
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

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // MediaStore's URIs use the "media" authority, so the app's queries for device music reach
        // DeviceMusic.
        Robolectric.buildContentProvider(DeviceMusic.class).create("media");
    }

    /**
     * Polls for up to 30 seconds, running posted main-thread work and sleeping 10 ms between
     * checks so background loads can finish; it throws AssertionError on timeout.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that were never laid out, so nameAt
     * and row clicks need this first; 1080 by 1920 is exact and tall enough for every row used.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String nameAt(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.song_name)).getText().toString();
    }

    @Test
    public void songAddedFromLocalMusicShowsInTheRoomPlaylist() throws Exception {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRoomPlaylistDialog playlist = new AudioRoomPlaylistDialog(room);
        playlist.show();
        ShadowLooper.idleMainLooper();
        final View addButton = playlist.findViewById(R.id.playlist_add_btn);
        await(() -> addButton.getVisibility() == View.VISIBLE);

        addButton.performClick();
        // The add button only starts LocalMusicActivity; the test checks the intent and builds the
        // screen from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocalMusicActivity.class.getName(), intent.getComponent().getClassName());
        LocalMusicActivity music = Robolectric.buildActivity(LocalMusicActivity.class, intent).setup().get();
        final RecyclerView songs = (RecyclerView) music.findViewById(R.id.recyclerView);
        await(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2);
        layOut(songs);
        assertEquals("Evening", nameAt(songs, 0));
        assertEquals("First Light", nameAt(songs, 1));
        // A song's playlist key is its name and date added joined by a hyphen, as the checks use
        // it: "First Light" added at 1500 gives "First Light-1500".
        assertFalse(PlaylistManager.getInstance().isSongInPlaylist("First Light-1500"));

        // Row 1 is First Light; adding it must update the still-open dialog's list without
        // reopening it, to exactly one song.
        songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_add).performClick();
        final RecyclerView roomList = (RecyclerView) playlist.findViewById(R.id.playlist);
        await(() -> roomList.getAdapter() != null && roomList.getAdapter().getItemCount() == 1);
        layOut(roomList);
        assertEquals("First Light", nameAt(roomList, 0));
        assertTrue(PlaylistManager.getInstance().isSongInPlaylist("First Light-1500"));
        assertFalse(PlaylistManager.getInstance().isSongInPlaylist("Evening-1600"));

        // songs from the net: the button opens the song search sheet with its search box
        music.findViewById(R.id.import_from_net_btn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof AudioAccoSearchListDialog && search.isShowing());
        assertTrue(search.findViewById(R.id.edit) instanceof EditText && search.findViewById(R.id.edit).isShown());
    }

    @Test
    public void deletingTheLastNetSongInManageModeGivesTheBackButtonBack() throws Exception {
        // a song fetched from the net, downloaded before
        AccoModel acco = new AccoModel();
        // A downloaded net track makes three entries on the local screen: the two device songs
        // plus this one.
        acco.track = new AccoTrackModel();
        acco.track.id = 77;
        acco.track.name = "Net song";
        AccoLocalManager.getInstance().addDownloadedJob(new AccoDownloadJob(acco));
        LocalMusicActivity music = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        final RecyclerView songs = (RecyclerView) music.findViewById(R.id.recyclerView);
        await(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 3);

        // manage mode lists the net song alone; its delete leaves no net song
        music.findViewById(R.id.local_music_management).performClick();
        final View back = music.findViewById(R.id.back);
        assertEquals(View.GONE, back.getVisibility());
        layOut(songs);
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_delete).performClick();
        await(() -> songs.getAdapter().getItemCount() == 2 && back.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSongSheetsRecommendationsLoadTheirNextPageAfterLoadingTheFirstAgain() throws Exception {
        // HostGoLive.login starts its own back end and logs in with the given uid and nick; the
        // finally block ends it even when a check fails.
        Backend backend = HostGoLive.login(20601, "host of songs", "LIVE_GET_MUSIC");
        try {
            // 51 songs is one more than the 50 rows the first page shows, so the next page adds
            // exactly one.
            for (int i = 1; i <= 51; i++) {
                backend.part(Accompaniments.class).addSong(i, "song " + i, "singer " + i, 60, "la la");
            }
            LocalMusicActivity music = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
            music.findViewById(R.id.import_from_net_btn).performClick();
            ShadowLooper.idleMainLooper();
            AudioAccoRecListView recommended = (AudioAccoRecListView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_acco_rec_list_view);
            final ListView list = (ListView) recommended.findViewById(R.id.list_view);
            await(() -> list.getAdapter().getCount() == 50);

            // the first page again (the same first page's key), then the list scrolled to its end
            recommended.markReady();
            // Row 49 is the first page's last; the scroll callback is called on each poll so the
            // end of the list is seen once the view settles, and the second page brings the count
            // to 51.
            list.setSelection(49);
            await(() -> {
                recommended.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                return list.getAdapter().getCount() == 51;
            });
        } finally {
            HostGoLive.end(null, backend);
        }
    }
}
