package com.quavatro.cyvozo.business.imchat;

import android.app.Application;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Unread counts of the conversation list: the synced contacts are sorted by kind (0 normal,
 * 1 greet, 100 system) and their unread messages counted for the entrances; the greet remind
 * switch of the greetings settings decides whether greet messages count there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRemindManagerTest {

    private final List<IntChangeNotice> notices = new ArrayList<>();

    public void onEvent(IntChangeNotice notice) {
        notices.add(notice);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ChatRemindManager.getInstance().reset();
    }

    private static IChatContact contact(int peer, int type, int unread) {
        IMChatContactEntity contact = new IMChatContactEntity();
        contact.setPeer_id(peer);
        contact.setContact_type(type);
        contact.setUnread_count(unread);
        contact.setVersion_id(peer);
        return contact;
    }

    private static void greetRemind(boolean on) {
        LocalStorage.getInstance().putBoolean(ChatRemindManager.GREET_REMIND_SWITCH, on);
        LocalStorage.getInstance().commit();
    }

    @Test
    public void syncedContactsGiveTheUnreadCountsOfEachKind() {
        greetRemind(true);
        IMChatStatisticsManager.getInstance().putContactList2(Arrays.asList(
                contact(11, 0, 2), contact(12, 0, 3), contact(21, 1, 4), contact(1, 100, 1)));

        assertEquals(2, IMChatStatisticsManager.getInstance().getGeneralContacts().size());
        assertEquals(1, IMChatStatisticsManager.getInstance().getGreetContacts().size());
        assertEquals(10, ChatRemindManager.getInstance().getChatRemindCount());
        assertEquals(10, ChatRemindManager.getInstance().getEntranceCount());
        assertTrue(!notices.isEmpty() && notices.get(notices.size() - 1).changeType == 1);
    }

    @Test
    public void greetMessagesLeaveTheEntranceWhenTheirRemindIsOffOrTheListWasOpened() {
        IMChatStatisticsManager.getInstance().putContactList2(Arrays.asList(contact(11, 0, 2), contact(21, 1, 4)));

        greetRemind(false);
        assertEquals(2, ChatRemindManager.getInstance().getEntranceCount());
        assertEquals(6, ChatRemindManager.getInstance().getChatRemindCount());

        greetRemind(true);
        ChatRemindManager.getInstance().clearGreetCounts();
        assertEquals(2, ChatRemindManager.getInstance().getEntranceCount());
    }

    @Test
    public void markingAllReadClearsTheCounts() {
        IMChatStatisticsManager.getInstance().putContactList2(Arrays.asList(contact(11, 0, 2), contact(21, 1, 4)));

        ChatRemindManager.getInstance().clearRemindVersion();

        assertEquals(0, ChatRemindManager.getInstance().getChatRemindCount());
        assertEquals(0, ChatRemindManager.getInstance().getEntranceCount());
    }
}
