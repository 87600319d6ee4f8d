/*
 * Builds the room's commercial delegate in a bare Robolectric activity, binds it to room "live1",
 * and checks that of two barrage events posted on the default EventBus only the one for "live1"
 * becomes a visible barrage message. openRoom sets up the app context, resources and Fresco before
 * the delegate is created, then chains the room's builder calls and attaches it. leave stops the
 * delegate after each test, and collectMessages walks the view tree to read what is on screen.
 */
package com.cyvozo.gift.delegate;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.delegate.event.BarrageEvent;
import com.cyvozo.gift.manager.CommercialQueueManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * The room's barrage, as the room builds its commercial delegate (bind, addEnterEffect,
 * setVerticalOffset, addBarrageBottom, attach): a barrage message of this room slides in with
 * its text; one of another room does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomBarrageTest {
    private CommercialDelegate delegate;
    private UserModel ann;

    @Before
    public void openRoom() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // The check keeps Fresco from being initialised a second time when an earlier test in the
        // same process already did it.
        if (!Fresco.hasBeenInitialized()) {
            // As the start does (barrage rows show Fresco portraits).
            new FrescoAppDelegate().onAppCreate(app);
        }
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        delegate = new CommercialDelegate(room);
        room.setContentView(delegate);
        UserModel anchor = new UserModel();
        anchor.id = 600101;
        UserModel me = new UserModel();
        me.id = 600202;
        ann = new UserModel();
        ann.id = 600303;
        ann.nick = "Ann";
        // "live1" is the room id the posted events are matched against, so the event naming
        // "live2" must leave nothing on screen.
        delegate.bind(new CommercialQueueManager(), "live1", anchor, me, ContinueGiftPresenter.defaultChannelTag)
                .addEnterEffect().setVerticalOffset(-300).addBarrageBottom();
        delegate.attach();
    }

    @After
    public void leave() {
        delegate.stop();
    }

    /**
     * Depth-first walk that keeps the text of each visible view with the barrage message id; the
     * visibility check looks only at that view, and children of any view are visited whatever
     * their own visibility.
     */
    private static void collectMessages(View view, List<String> out) {
        if (view.getId() == R.id.tv_barrage_message && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMessages(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aBarrageOfThisRoomIsShown() {
        EventBus.getDefault().post(new BarrageEvent("live2", 1, ann, "elsewhere", 0, null, null, null));
        EventBus.getDefault().post(new BarrageEvent("live1", 1, ann, "hello room", 0, null, null, null));
        // Runs the main looper's queued work so the delegate's handling of both events has
        // happened before the tree is read.
        ShadowLooper.idleMainLooper();

        List<String> shown = new ArrayList<>();
        collectMessages(delegate, shown);
        // Exactly one: the "live2" event, posted first, must add no row, and the one shown must
        // carry the "live1" text.
        assertEquals(1, shown.size());
        assertEquals("hello room", shown.get(0));
    }
}
