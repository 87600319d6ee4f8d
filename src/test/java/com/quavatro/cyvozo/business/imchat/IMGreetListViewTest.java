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
import com.quavatro.cyvozo.business.imchat.view.IMGreetListView;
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
 * The greetings page: the synced greet conversations (contact type 1) fill it, those with unread
 * gifts first; with none the empty view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IMGreetListViewTest {

    private IMGreetListView greetView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        greetView = (IMGreetListView) ViewFactory.createView(activity, IMGreetListView.class, new ViewParam());
    }

    @After
    public void tearDown() {
        IMChatStatisticsManager.getInstance().clearContacts();
    }

    private static IChatContact contact(int peer, int type, int unreadGifts) {
        IMChatContactEntity contact = new IMChatContactEntity();
        contact.setPeer_id(peer);
        contact.setContact_type(type);
        contact.setUnread_count(1);
        contact.setUnread_gift_count(unreadGifts);
        contact.setContact_user("{\"id\":" + peer + ",\"nick\":\"user" + peer + "\"}");
        return contact;
    }

    private List<Integer> listedPeers() {
        RecyclerView recyclerView = (RecyclerView) greetView.findViewById(R.id.recyclerView);
        IMGreetListAdapter adapter = (IMGreetListAdapter) recyclerView.getAdapter();
        List<Integer> peers = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            peers.add(((IChatContact) item).getPeer_id());
        }
        return peers;
    }

    @Test
    public void greetConversationsFillThePageThoseWithGiftsFirst() {
        IMChatStatisticsManager.getInstance().putContactList2(Arrays.asList(
                contact(31, 1, 0), contact(11, 0, 0), contact(32, 1, 2), contact(1, 100, 0)));
        IMChatStatisticsManager.getInstance().pushViewData2();

        assertEquals(Arrays.asList(32, 31), listedPeers());
        assertEquals(View.GONE, greetView.findViewById(R.id.list_empty_view).getVisibility());
    }

    @Test
    public void noGreetingShowsTheEmptyView() {
        IMChatStatisticsManager.getInstance().putContactList2(Collections.singletonList(contact(11, 0, 0)));
        IMChatStatisticsManager.getInstance().pushViewData2();

        assertEquals(Collections.<Integer>emptyList(), listedPeers());
        assertEquals(View.VISIBLE, greetView.findViewById(R.id.list_empty_view).getVisibility());
    }
}
