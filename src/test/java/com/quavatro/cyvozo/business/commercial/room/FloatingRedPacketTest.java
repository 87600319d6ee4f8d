/*
 * Builds a bare activity whose content is a FrameLayout holding a RoomPendantProxy. The proxy is
 * reset, shown with a red packet view for live "live-7", paused and resumed, and the main looper
 * idled before each test. The red packet tests post a one-item TocRedPacketModelList on the
 * default EventBus, idle the looper again and read the ToCRedPacketView's visibility. The last
 * test binds one item to a standalone RoomFloatingWindow and reads its progress bar.
 */
package com.quavatro.cyvozo.business.commercial.room;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.RoomFloatingWindow;
import com.quavatro.cyvozo.business.commercial.room.pendant.RoomPendantProxy;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketModelList;
import com.quavatro.cyvozo.business.commercial.room.toc.view.ToCRedPacketView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * The red packet that floats in a room, set up as the room's pendant module sets it up
 * (RoomPendantProxy.showRedPacketView): the room's red packet message (TocRedPacketModelList, as
 * PublicMessageManager posts it) shows the packet with its start count-down while it has not
 * started, and an expired packet stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingRedPacketTest {
    /**
     * Kept so teardown can pause, stop and destroy the activity in order.
     */
    private ActivityController<Activity> room;
    private RoomPendantProxy pendant;

    @Before
    public void openRoom() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Fresco's setup is static, so it runs only if no earlier test in this process did it.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        room = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout root = new FrameLayout(room.get());
        room.get().setContentView(root);
        pendant = new RoomPendantProxy(room.get());
        // The pendant is attached to the window's root before it is asked to show any view.
        root.addView(pendant);
        LiveModel live = new LiveModel();
        // Must equal the live_id that packet() puts on every model.
        live.id = "live-7";
        // The creator is set to an empty model rather than left null.
        live.creator = new com.quavatro.cyvozo.common.plugin.model.UserModel();
        pendant.reset();
        pendant.showRedPacketView(live, false);
        // Takes the pendant through a pause and a resume before any message arrives.
        pendant.onPause();
        pendant.onResume();
        // Runs whatever the setup posted to the main looper, so each test starts from a settled
        // view.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void leave() {
        // The pendant is destroyed before its activity goes through pause, stop and destroy.
        pendant.onDestroy();
        room.pause().stop().destroy();
    }

    /**
     * start, end and now fill s_t, e_t and n_t of a single model. For example, (1060, 1300, 1000)
     * is a packet 60 units before its start, while (900, 990, 1000) ended 10 units before now.
     */
    private static TocRedPacketModelList packet(String id, int start, int end, int now) {
        TocRedPacketModel model = new TocRedPacketModel();
        model.bonus_id = id;
        model.live_id = "live-7";
        model.s_t = start;
        model.e_t = end;
        model.n_t = now;
        TocRedPacketModelList list = new TocRedPacketModelList();
        list.bonus_list = new ArrayList<>();
        list.bonus_list.add(model);
        return list;
    }

    /**
     * Looks only at direct children of the pendant's first child and fails the test if none is a
     * ToCRedPacketView.
     */
    private ToCRedPacketView packetView() {
        ViewGroup proxy = (ViewGroup) pendant.getChildAt(0);
        for (int i = 0; i < proxy.getChildCount(); i++) {
            if (proxy.getChildAt(i) instanceof ToCRedPacketView) {
                return (ToCRedPacketView) proxy.getChildAt(i);
            }
        }
        throw new AssertionError("the room's pendant holds no red packet view");
    }

    @Test
    public void aComingPacketFloatsWithItsCountDown() {
        // Hidden after setup, before any red packet message.
        assertEquals(View.INVISIBLE, packetView().getVisibility());
        EventBus.getDefault().post(packet("b1", 1060, 1300, 1000));
        // Delivery may post view work to the main looper; idling runs it before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, packetView().getVisibility());
        TextView time = (TextView) packetView().findViewById(R.id.toc_red_packet_time);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void anExpiredPacketStaysHidden() {
        // Both its start and its end lie before now.
        EventBus.getDefault().post(packet("b2", 900, 990, 1000));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, packetView().getVisibility());
    }

    /** A floating window's progress over the bar's old max (100) is shown against its own max. */
    @Test
    public void aWindowsProgressFillsTheBarByItsOwnMax() {
        RoomFloatingWindow window = new RoomFloatingWindow(room.get());
        FloatingWindowResultModel.ListItem item = new FloatingWindowResultModel.ListItem();
        item.base_width = 375;
        item.bk_width = 60;
        item.extension = new FloatingWindowResultModel.Extension();
        item.extension.type = 1;
        item.extension.progress = 150;
        item.extension.max = 200;
        // Only the item is given; the other arguments are null or 0.
        window.bindData(item, null, null, 0, 0, 0);
        ProgressBar bar = (ProgressBar) window.findViewById(R.id.gift_floating_icon_progressbar);
        // Max 200 and progress 150: the progress exceeds 100 yet the bar is not full.
        assertEquals(200, bar.getMax());
        assertEquals(150, bar.getProgress());
    }
}
