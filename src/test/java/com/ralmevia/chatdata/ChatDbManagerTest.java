/*
 * Exercises ChatDbManager, ChatMsgBlockManager and ChatManager against a new greenDAO database for
 * each test, so no rows carry over between tests. Every message comes from message() for the
 * single peer PEER, with its content, sender flag and create time derived from its msgid, so
 * values read back can be checked against the id. The computation-scheduler hook makes Rx work
 * scheduled there run on the calling thread, so assertions can follow writes directly. tearDown
 * removes the hook and closes the database.
 */
package com.ralmevia.chatdata;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageBlock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The chat database (greenDAO): history saved and read back page by page, contacts with their
 * unread counts, the message blocks, and deleting a conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDbManagerTest {

    /**
     * This is the peer id used for all messages and for the main contact. Contact 8 is the only
     * other peer.
     */
    private static final int PEER = 7;

    @Before
    public void setUp() {
        // The System.nanoTime suffix gives each test its own database file name, so rows from an
        // earlier test are never seen.
        ChatDbHolder.init(RuntimeEnvironment.getApplication(), "chat_test_" + System.nanoTime() + ".db");
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                // Schedulers.immediate runs the work synchronously on the caller's thread, so any
                // database write routed through the computation scheduler is done before the next
                // line.
                return Schedulers.immediate();
            }
        });
    }

    @After
    public void tearDown() {
        // Reset restores all RxJava hooks, so later tests are not left with immediate scheduling.
        RxJavaHooks.reset();
        ChatDbHolder.getSession().getDatabase().close();
    }

    private static ChatMessage message(long msgid, long seqId, int status) {
        ChatMessage message = new ChatMessage();
        message.setPeer_id(PEER);
        message.setMsgid(msgid);
        message.setSeq_id(seqId);
        message.setStatus(status);
        // The content is a JSON text body holding "m" plus the id, so msgid 5 gives m5.
        // create_time is 1000 × msgid (5 → 5000), and is_sender is true for even ids.
        message.setContent("{\"text_content\":{\"content\":\"m" + msgid + "\"}}");
        message.setIs_sender(msgid % 2 == 0);
        message.setCreate_time(1000L * msgid);
        return message;
    }

    private static List<Long> msgIds(List<ChatMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (ChatMessage message : messages) {
            ids.add(message.getMsgid());
        }
        return ids;
    }

    @Test
    public void historyIsSavedAndReadBackNewestFirstInPages() {
        // Ids 1 to 5 get seq ids 101 to 105 and status 0.
        for (long id = 1; id <= 5; id++) {
            ChatDbManager.insertOrUpdateMessage(false, message(id, 100 + id, 0), PEER);
        }
        ChatDbManager.insertOrUpdateMessage(false, message(6, 106, 2), PEER); // hidden

        // Message 6 is the newest but stays out, so a page of 3, newest first, is 5, 4, 3.
        List<ChatMessage> first = ChatDbManager.getDescMessages(3, PEER);
        assertEquals(Arrays.asList(5L, 4L, 3L), msgIds(first));
        ChatMessage read = first.get(0);
        assertEquals("{\"text_content\":{\"content\":\"m5\"}}", read.getContent());
        assertEquals(5000L, read.getCreate_time());
        assertEquals(105L, read.getSeq_id());

        // Passing 3, the last id of the first page, must yield the rest of the visible history: 2,
        // then 1.
        List<ChatMessage> older = ChatDbManager.getMessageHistory(10, PEER, 3);
        assertEquals(Arrays.asList(2L, 1L), msgIds(older));
        // Even though message 6 was saved later, the last message is 5, so the same exclusion
        // applies here.
        assertEquals(5L, ChatDbManager.getLastMessage(PEER).getMsgid());
    }

    @Test
    public void savingTheSameMessageAgainUpdatesItsRow() {
        // Both saves share msgid 9 and seq 50, so the second must land on the first row. The test
        // requires the same returned row id, a single row, and the status now 0.
        long id = ChatDbManager.insertOrUpdateMessage(true, message(9, 50, 4), PEER);
        ChatMessage sent = message(9, 50, 0);
        long again = ChatDbManager.insertOrUpdateMessage(true, sent, PEER);

        assertEquals(id, again);
        assertEquals(1, ChatDbManager.getDescMessages(10, PEER).size());
        assertEquals(0, ChatDbManager.findMessageBySeqId(PEER, 9, 50).getStatus());
    }

    @Test
    public void failedMessagesAreThoseSendingOrFailed() {
        ChatDbManager.insertOrUpdateMessage(false, message(1, 1, 0), PEER);
        ChatDbManager.insertOrUpdateMessage(false, message(2, 2, IChatMessage.STATUS_SENDING), PEER);
        ChatDbManager.insertOrUpdateMessage(false, message(3, 3, IChatMessage.STATUS_FAILED), PEER);

        // Only the sending and failed messages come back, 2 then 3. Message 1, with status 0, is
        // left out.
        assertEquals(Arrays.asList(2L, 3L), msgIds(ChatDbManager.getFailedMessages(PEER)));
    }

    @Test
    public void contactKeepsOneRowPerPeerAndUnreadMarksClear() {
        ChatContact contact = new ChatContact();
        contact.setPeer_id(PEER);
        contact.setUnread_count(3);
        contact.setUnread_gift_count(1);
        contact.setLast_msg("hello");
        ChatDbManager.insertOrReplaceContact(contact);

        ChatContact update = new ChatContact();
        update.setPeer_id(PEER);
        update.setUnread_count(4);
        update.setUnread_gift_count(2);
        // A second save for the same peer must replace the contact, not add one, leaving one row
        // with unread count 4.
        ChatDbManager.insertOrReplaceContact(update);
        ChatContact other = new ChatContact();
        other.setPeer_id(8);
        // delete_flag 1 keeps peer 8 out of loadAllContacts, which is why only one contact is
        // listed.
        other.setDelete_flag(1);
        ChatDbManager.insertOrReplaceContact(other);

        List<ChatContact> contacts = ChatDbManager.loadAllContacts();
        assertEquals(1, contacts.size());
        assertEquals(4, contacts.get(0).getUnread_count());

        // Both the unread count and the unread gift count must drop to 0.
        ChatDbManager.clearContactUnread(PEER);
        ChatContact cleared = ChatDbManager.findContactByPeerId(PEER);
        assertEquals(0, cleared.getUnread_count());
        assertEquals(0, cleared.getUnread_gift_count());
    }

    @Test
    public void savingAContactWithoutIdUpdatesTheStoredRow() {
        ChatContact stored = new ChatContact();
        stored.setPeer_id(PEER);
        ChatDbManager.insertOrReplaceContact(stored);

        ChatContact fresh = new ChatContact();
        fresh.setPeer_id(PEER);
        fresh.setUnread_count(5);
        // fresh carries no row id, so saveContacts has to match it to the stored row by peer_id.
        // findContactByPeerId must then see unread count 5.
        ChatDbManager.saveContacts(Arrays.asList(fresh));

        assertEquals(5, ChatDbManager.findContactByPeerId(PEER).getUnread_count());
    }

    @Test
    public void messageBlocksMergeAndSurviveReload() {
        ChatMsgBlockManager blocks = ChatMsgBlockManager.getInstance();
        blocks.switchPeer(PEER);
        // Blocks are msgid ranges. [5, 1] makes 1–5, and [9, 5] overlaps at 5 and widens that
        // block to 1–9. [20, 30] overlaps nothing, so it forms a second block 20–30, which leaves
        // 15 in the gap between the two.
        blocks.addMessages(PEER, Arrays.<IChatMessage>asList(message(5, 0, 0), message(1, 0, 0)));
        blocks.addMessages(PEER, Arrays.<IChatMessage>asList(message(9, 0, 0), message(5, 0, 0)));
        blocks.addMessages(PEER, Arrays.<IChatMessage>asList(message(20, 0, 0), message(30, 0, 0)));

        blocks.switchPeer(PEER); // read back from the database
        MessageBlock block = blocks.findBlock(PEER, 7);
        assertNotNull(block);
        assertEquals(1, block.min_msg_id);
        assertEquals(9, block.max_msg_id);
        assertNull(blocks.findBlock(PEER, 15));
        assertEquals(30, blocks.findBlock(PEER, 25).max_msg_id);
    }

    @Test
    public void deletingAConversationRemovesContactMessagesAndBlocks() {
        ChatDbManager.insertOrUpdateMessage(false, message(1, 1, 0), PEER);
        ChatContact contact = new ChatContact();
        contact.setPeer_id(PEER);
        ChatDbManager.insertOrReplaceContact(contact);
        ChatMsgBlockManager.getInstance().switchPeer(PEER);
        ChatMsgBlockManager.getInstance().addMessages(PEER, Arrays.<IChatMessage>asList(message(1, 1, 0), message(3, 3, 0)));

        // This single call must clear all three stores. The blocks are checked after switchPeer,
        // the same call the block test uses to read blocks back from the database.
        ChatManager.getInstance().clearPeerMessages(PEER);

        assertNull(ChatDbManager.findContactByPeerId(PEER));
        assertEquals(0, ChatDbManager.getDescMessages(10, PEER).size());
        ChatMsgBlockManager.getInstance().switchPeer(PEER);
        assertNull(ChatMsgBlockManager.getInstance().findBlock(PEER, 2));
    }
}
