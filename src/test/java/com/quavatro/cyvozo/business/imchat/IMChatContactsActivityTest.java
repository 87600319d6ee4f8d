package com.quavatro.cyvozo.business.imchat;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.adapter.IMGreetListAdapter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts page (the conversation list as a page of its own): it lists the normal
 * conversations, and its back button closes it and opens nothing else.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatContactsActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
    }

    @After
    public void tearDown() {
        IMChatStatisticsManager.getInstance().clearContacts();
    }

    private static IChatContact contact(int peer, int type) {
        IMChatContactEntity contact = new IMChatContactEntity();
        contact.setPeer_id(peer);
        contact.setContact_type(type);
        contact.setContact_user("{\"id\":" + peer + ",\"nick\":\"user" + peer + "\"}");
        return contact;
    }

    @Test
    public void listsTheConversationsAndBackClosesIt() {
        ActivityController<IMChatContactsActivity> controller =
                Robolectric.buildActivity(IMChatContactsActivity.class).setup();
        IMChatContactsActivity activity = controller.get();

        IMChatStatisticsManager.getInstance().putContactList2(Arrays.asList(
                contact(41, 0), contact(51, 1), contact(42, 0)));
        IMChatStatisticsManager.getInstance().pushViewData2();

        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<Integer> peers = new ArrayList<>();
        for (Object item : ((IMGreetListAdapter) recyclerView.getAdapter()).getItems()) {
            peers.add(((IChatContact) item).getPeer_id());
        }
        assertEquals(Arrays.asList(41, 42), peers);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
