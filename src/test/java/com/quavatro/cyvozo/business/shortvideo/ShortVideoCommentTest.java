/*
 * Posts comments on a short video through the feed player's own UI, against a Backend started once
 * for the whole class. Each test adds two new users under its own phone numbers, logs one in
 * through FeedPlayerLaunch, publishes a feed for the other, and opens the player on that feed. It
 * then clicks through dialogs and waits with MainLooperAwait.until, sometimes advancing the
 * looper's clock, until the backend's feed.comments list and the visible texts change.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Comments where the feed's player offers them: a tap on the player's comment counter opens the
 * comment panel; on a video without comments the editor is open; a comment typed and sent reaches
 * the back end, shows in the panel's list with its count, and the player counts it; the fast
 * input under the player posts one too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ShortVideoCommentTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Depth-first walk: a view's own text is added before the texts of its children, and the texts
     * of all nested TextViews end up in one list. This finds a comment's text among the list items
     * without knowing the item layouts' ids.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aCommentSentFromThePlayersPanelIsListedAndCounted() throws Exception {
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        Users.Account me = users.addUser("8613800003333", "critic");
        Users.Account owner = users.addUser("8613800003334", "skater");
        FeedPlayerLaunch.logIn(users, me);
        ShortVideos.Feed feed = videos.publish(owner.id, "kickflip", "http://127.0.0.1/kick.mp4", "http://127.0.0.1/kick.jpg");
        ShortVideoPlayerActivity player = FeedPlayerLaunch.open(feed);
        final TextView comments = (TextView) player.findViewById(R.id.short_video_player_comment);
        final TextView nick = (TextView) player.findViewById(R.id.short_video_player_nick);
        // The counter is read only once the owner's nick "skater" shows, that is, after the feed's
        // details have reached the screen.
        MainLooperAwait.until(() -> "skater".equals(nick.getText().toString()));
        assertEquals("0 comments", comments.getText().toString());

        // The counter's click shows the panel as a dialog; getLatestDialog returns the most
        // recently shown dialog.
        comments.performClick();
        final Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        final View editor = panel.findViewById(R.id.comment_edit_container);
        // no comment yet: the editor opens by itself a moment later
        MainLooperAwait.until(() -> {
            // Each poll moves the looper clock forward 50 ms, so delayed posts such as the
            // editor's late opening come due.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return editor.getVisibility() == View.VISIBLE;
        });
        ((EditText) panel.findViewById(R.id.edit_text)).setText("clean landing");
        panel.findViewById(R.id.btn_send).performClick();

        // The backend's own record is checked first, so the UI checks below run only after the
        // comment has been stored.
        MainLooperAwait.until(() -> feed.comments.size() == 1);
        assertEquals("clean landing", feed.comments.get(0).content);
        assertEquals(me.id, feed.comments.get(0).uid);
        final TextView count = (TextView) panel.findViewById(R.id.comment_count_txt);
        // The panel's count must read "(1)"; each poll advances the looper 16 ms so posted UI
        // updates run.
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return "(1)".equals(count.getText().toString());
        });
        final List<String> texts = new ArrayList<>();
        MainLooperAwait.until(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // The list is cleared each poll so texts from an earlier pass cannot satisfy the check
            // before the list binds the new item.
            texts.clear();
            collectTexts(panel.findViewById(R.id.recyclerView), texts);
            return texts.contains("clean landing");
        });
        // The player's own counter moves from "0 comments" to "1 comments".
        MainLooperAwait.until(() -> "1 comments".equals(comments.getText().toString()));
    }

    @Test
    public void theFastInputUnderThePlayerPostsAComment() throws Exception {
        Users users = backend.part(Users.class);
        ShortVideos videos = backend.part(ShortVideos.class);
        Users.Account me = users.addUser("8613800003335", "quick");
        Users.Account owner = users.addUser("8613800003336", "surfer");
        FeedPlayerLaunch.logIn(users, me);
        ShortVideos.Feed feed = videos.publish(owner.id, "barrel", "http://127.0.0.1/barrel.mp4", "http://127.0.0.1/barrel.jpg");
        ShortVideoPlayerActivity player = FeedPlayerLaunch.open(feed);

        // This input opens its own dialog, separate from the comment panel, with its own
        // user_input and btn_send ids.
        player.findViewById(R.id.short_video_player_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.user_input)).setText("nice barrel");
        input.findViewById(R.id.btn_send).performClick();
        // The backend must hold exactly one comment, with the typed text and the viewer's uid.
        MainLooperAwait.until(() -> feed.comments.size() == 1);
        assertEquals("nice barrel", feed.comments.get(0).content);
        assertEquals(me.id, feed.comments.get(0).uid);
        // a comment the back end took closes the input
        MainLooperAwait.until(() -> !input.isShowing());
    }
}
