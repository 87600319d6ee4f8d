package com.quavatro.cyvozo.business.imchat;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.adapter.IMGreetListAdapter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The conversation list: the synced normal conversations (not the greetings, not the system one)
 * fill the list; with none the empty view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatListViewTest {

    private IMChatListView listView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = (IMChatListView) ViewFactory.createView(activity, IMChatListView.class, new ViewParam());
    }

    @After
    public void tearDown() {
        listView.onDestroy();
        IMChatStatisticsManager.getInstance().clearContacts();
    }

    private static IChatContact contact(int peer, int type, int unread) {
        IMChatContactEntity contact = new IMChatContactEntity();
        contact.setPeer_id(peer);
        contact.setContact_type(type);
        contact.setUnread_count(unread);
        contact.setContact_user("{\"id\":" + peer + ",\"nick\":\"user" + peer + "\"}");
        return contact;
    }

    private List<Integer> listedPeers() {
        RecyclerView recyclerView = (RecyclerView) listView.findViewById(R.id.recyclerView);
        IMGreetListAdapter adapter = (IMGreetListAdapter) recyclerView.getAdapter();
        List<Integer> peers = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            peers.add(((IChatContact) item).getPeer_id());
        }
        return peers;
    }

    @Test
    public void syncedNormalConversationsFillTheList() {
        IMChatStatisticsManager.getInstance().putContactList2(Arrays.asList(
                contact(11, 0, 2), contact(21, 1, 4), contact(12, 0, 0), contact(1, 100, 1)));
        IMChatStatisticsManager.getInstance().pushViewData2();

        assertEquals(Arrays.asList(11, 12), listedPeers());
        assertEquals(View.GONE, listView.findViewById(R.id.list_empty_view).getVisibility());
    }

    @Test
    public void noConversationShowsTheEmptyView() {
        IMChatStatisticsManager.getInstance().putContactList2(Collections.singletonList(contact(21, 1, 4)));
        IMChatStatisticsManager.getInstance().pushViewData2();

        assertEquals(Collections.<Integer>emptyList(), listedPeers());
        assertEquals(View.VISIBLE, listView.findViewById(R.id.list_empty_view).getVisibility());
    }
}
