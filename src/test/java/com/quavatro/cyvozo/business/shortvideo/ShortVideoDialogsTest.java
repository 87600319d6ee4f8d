/*
 * Shows two text-input dialogs and the beauty popup directly on a bare activity, outside any
 * screen flow. openPage sets up resources, the app context, Fresco and a logged-in user, then
 * builds a new activity for each test, because the dialogs and the popup are constructed on it.
 * The dialog tests type into an EditText and read the effect on sibling views or on listener
 * callbacks. The popup test clicks list items, cancels the dialog this raises, then drags the seek
 * bar and reads the results from the BeautyManager singleton.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.ui.beauty.BeautyManager;
import com.quavatro.cyvozo.business.shortvideo.ui.dialog.BeautifyPopupWindow;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoEditTitleInputDialog;
import com.quavatro.cyvozo.business.shortvideo.ui.view.WordsInputDialog;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.VideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The short video's input dialogs and beauty popup, which no page opens yet, on an activity as
 * their constructors take it: the words input sends its text, the title input hides its subtitle
 * once a title is typed, and a cancelled reset in the beauty popup keeps the chosen beauty item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoDialogsTest {
    /**
     * Rebuilt by openPage before every test.
     */
    private Activity activity;

    @Before
    public void openPage() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the title input's cover is a drawee; the start sets Fresco up this way
        new FrescoAppDelegate().onAppCreate(app);
        // A logged-in user, uid 7002, is in place before any dialog or popup is constructed.
        LoginResultModel login = new LoginResultModel();
        login.uid = 7002;
        login.session = "dialogs-session";
        UserManager.getInstance().onLogin(login);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theWordsInputSendsTheTypedTextAndCloses() {
        // The empty anonymous subclass makes the dialog constructible here even if its class is
        // abstract or its constructor protected.
        WordsInputDialog dialog = new WordsInputDialog(activity) {
        };
        // One-element arrays let the anonymous listener store values that the test reads after the
        // click.
        final CharSequence[] typed = new CharSequence[1];
        final boolean[] sent = new boolean[1];
        dialog.setInputListener(new WordsInputDialog.InputListener() {
            @Override
            public void onTextChanged2(CharSequence text) {
                typed[0] = text;
            }

            @Override
            public void onSendStateChanged(WordsInputDialog d, boolean isSend) {
                sent[0] = isSend;
            }
        });
        dialog.show();
        Button send = (Button) dialog.findViewById(R.id.btn_send);
        // The dialog starts with empty input, so send must be disabled.
        assertFalse("send is on with no text", send.isEnabled());

        ((EditText) dialog.findViewById(R.id.user_input)).setText("nice move");
        // Checked right after setText with no looper idle, so enabling send must happen
        // synchronously on the text change.
        assertTrue(send.isEnabled());
        // One click must do three things: report the text through onTextChanged2, report true
        // through onSendStateChanged, and dismiss the dialog.
        send.performClick();

        assertEquals("nice move", typed[0].toString());
        assertTrue(sent[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTitleInputHidesItsSubtitleOnceATitleIsTyped() {
        ShortVideoEditTitleInputDialog dialog = new ShortVideoEditTitleInputDialog(activity) {
        };
        dialog.show();
        View subtitle = dialog.findViewById(R.id.tv_input_sub);
        EditText input = (EditText) dialog.findViewById(R.id.user_input);

        // Both directions are checked: typed text hides the subtitle, and clearing the text shows
        // it again.
        input.setText("night skate");
        assertEquals(View.GONE, subtitle.getVisibility());
        input.setText("");
        assertEquals(View.VISIBLE, subtitle.getVisibility());
    }

    @Test
    public void aCancelledResetKeepsTheChosenBeautyItemUnderTheSeekBar() {
        // The VideoManager is built on the same activity as the popup.
        BeautifyPopupWindow popup = new BeautifyPopupWindow(activity, new VideoManager(activity), true, true, true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View content = popup.getContentView();
        // Clicked before the layout pass below, so the list is laid out in the state that follows
        // this click.
        content.findViewById(R.id.beauty_skin_text).performClick();
        // A manual measure and layout, 720 px wide and at most 1280 px tall, gives the
        // RecyclerView a size. Without it the list has no child views and
        // findViewHolderForAdapterPosition returns null.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 720, content.getMeasuredHeight());
        RecyclerView list = (RecyclerView) content.findViewById(R.id.recycler_view);
        SeekBar seekBar = (SeekBar) content.findViewById(R.id.seek_bar);

        // whitening, then the reset entry, whose dialog is cancelled
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first idle lets the reset's confirm dialog show before getLatestDialog fetches it;
        // the second runs what the cancel posts.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();

        // Index 1 survives the cancelled reset, and the seek bar stays shown for it.
        assertEquals("whitening is no longer chosen", 1, BeautyManager.getInstance().getSelectedBeautyIndex());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // a drag to the bar's end sets whitening to its full strength
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 720, content.getMeasuredHeight());
        // DOWN, then UP 10 ms later, both at x = width - 1 and half the height, so the bar takes
        // its far end as the touch position.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, seekBar.getWidth() - 1, seekBar.getHeight() / 2f, 0));
        assertEquals(100, BeautyManager.getInstance().getBeauties().get(1).getProgressValue());
    }
}
