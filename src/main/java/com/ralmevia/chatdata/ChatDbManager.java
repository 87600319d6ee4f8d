/*
 * Static helpers that read and write chat messages and contacts through the session held by
 * ChatDbHolder, so init must run before they are used. Methods that touch a DAO catch and log any
 * exception and return null, -1 or nothing instead of throwing. Most message reads share one
 * filter: the peer, delete_flag not 1 and status not 1 or 2, ordered by msgid and then seq_id,
 * newest first. Contacts are keyed by peer id, and the upsert paths look up the stored row by peer
 * id and either update it under its id or insert a fresh row.
 */
package com.ralmevia.chatdata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralmevia.chatdata.db.ChatContactDao;
import com.ralmevia.chatdata.db.ChatMessageDao;
import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Holds no state, and each method fetches its DAO from ChatDbHolder again, so it always uses the
 * session from the latest init.
 */
public class ChatDbManager {

    /**
     * Removes every stored message for the peer with a bulk delete that does not detach already
     * loaded entities from the DAO's identity scope. It then blanks the contact's last message id
     * and text so they no longer refer to a removed message.
     */
    public static void deletePeerMessages(int peer_id) {
        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            QueryBuilder<ChatMessage> qb = chatMessageDao.queryBuilder();
            qb.where(ChatMessageDao.Properties.Peer_id.eq(peer_id))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            ChatContact contact = findContactByPeerId(peer_id);
            if (contact != null) {
                contact.setLast_msgid(0L);
                contact.setLast_msg("");
            }
            // updateContact ignores a null contact, so a peer without a contact row only loses its
            // messages.
            updateContact(contact);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "deletePeerMessage: " + ex.getMessage());
        }
    }

    /**
     * Matches on msgid and seq_id alone, ignoring peer, delete flag and status. Returns the first
     * hit, or null when nothing matches or the query throws.
     */
    public static ChatMessage findMessage(ChatMessage msg) {

        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            QueryBuilder<ChatMessage> qb = chatMessageDao.queryBuilder();
            List<ChatMessage> msglist = qb
                    .where(ChatMessageDao.Properties.Msgid.eq(msg.getMsgid()))
                    .where(ChatMessageDao.Properties.Seq_id.eq(msg.getSeq_id()))
                    .limit(1)
                    .build().list();
            if (msglist != null && !msglist.isEmpty()) {
                return msglist.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMaxMsgId: error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns the newest visible message for the peer: highest msgid, with ties broken by highest
     * seq_id. For stored rows (5,2), (5,3) and (4,9) as (msgid, seq_id), it returns (5,3).
     */
    public static ChatMessage getLastMessage(int peer_id) {
        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            QueryBuilder<ChatMessage> qb = chatMessageDao.queryBuilder();
            List<ChatMessage> msglist = qb
                    .where(ChatMessageDao.Properties.Peer_id.eq(peer_id))
                    .where(ChatMessageDao.Properties.Delete_flag.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(2))
                    .orderDesc(ChatMessageDao.Properties.Msgid, ChatMessageDao.Properties.Seq_id)
                    .limit(1)
                    .build().list();
            if (msglist != null && !msglist.isEmpty()) {
                return msglist.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMaxMsgId: error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns only rows with status 4 or 5, since the OR group is ANDed with the other conditions
     * and already rules out 1 and 2. Gives null rather than an empty list when the query throws.
     */
    public static List<ChatMessage> getFailedMessages(int peer_id) {
        List<ChatMessage> msglist = null;
        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            QueryBuilder<ChatMessage> qb = chatMessageDao.queryBuilder();
            msglist = qb
                    .where(ChatMessageDao.Properties.Peer_id.eq(peer_id))
                    .where(ChatMessageDao.Properties.Delete_flag.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(2))
                    .whereOr(ChatMessageDao.Properties.Status.eq(4),
                            ChatMessageDao.Properties.Status.eq(5)
                    )
                    .build().list();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getFailAllMessages: error" + ex.getMessage());
        }
        return msglist;
    }

    /**
     * Returns up to count newest visible messages, newest first, so showing them in time order
     * needs a reverse. Null on failure.
     */
    public static List<ChatMessage> getDescMessages(int count, int peer_id) {

        List<ChatMessage> messages = null;
        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            QueryBuilder<ChatMessage> qb = chatMessageDao.queryBuilder();
            messages = qb
                    .where(ChatMessageDao.Properties.Peer_id.eq(peer_id))
                    .where(ChatMessageDao.Properties.Delete_flag.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(2))
                    .orderDesc(ChatMessageDao.Properties.Msgid, ChatMessageDao.Properties.Seq_id)
                    .limit(count)
                    .build().list();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getDescLimitMessages error:" + ex.getMessage());
        }
        return messages;
    }

    /**
     * Pages backwards through history: only msgid strictly below init_msgid qualifies, so passing
     * the oldest msgid of the current page yields the next older page. With init_msgid 100 and
     * count 20, it returns the 20 highest rows below 100, and rows that share msgid 100 under
     * another seq_id are left out.
     */
    public static List<ChatMessage> getMessageHistory(int count, int receiver_id, long init_msgid) {
        List<ChatMessage> messages = null;
        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            QueryBuilder<ChatMessage> qb = chatMessageDao.queryBuilder();
            messages = qb
                    .where(ChatMessageDao.Properties.Peer_id.eq(receiver_id))
                    .where(ChatMessageDao.Properties.Msgid.lt(init_msgid))
                    .where(ChatMessageDao.Properties.Delete_flag.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(2))
                    .orderDesc(ChatMessageDao.Properties.Msgid, ChatMessageDao.Properties.Seq_id)
                    .limit(count)
                    .build().list();

        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMsgHistory error: " + ex.getMessage());
        }
        return messages;
    }

    /**
     * Finds the row with the exact (peer_id, msgid, seq_id) triple, but only if it is visible.
     * Deleted rows and status 1 or 2 are not found, so the upsert paths below insert a new row
     * instead of updating such a hidden one.
     */
    public static ChatMessage findMessageBySeqId(int peer_id, long msgid, long seqid) {
        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            QueryBuilder<ChatMessage> qb = chatMessageDao.queryBuilder();
            List<ChatMessage> msglist = qb
                    .where(ChatMessageDao.Properties.Peer_id.eq(peer_id))
                    .where(ChatMessageDao.Properties.Msgid.eq(msgid))
                    .where(ChatMessageDao.Properties.Seq_id.eq(seqid))
                    .where(ChatMessageDao.Properties.Delete_flag.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(1))
                    .where(ChatMessageDao.Properties.Status.notEq(2))
                    .limit(1)
                    .build().list();
            if (msglist != null && !msglist.isEmpty()) {
                return msglist.get(0);
            }

        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMsgBySeqId error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Updates by primary key only, so a message without an id is skipped silently and nothing is
     * ever inserted here.
     */
    public static void updateMessage(ChatMessage chatMessage) {
        if (chatMessage == null || chatMessage.getId() == null) {
            return;
        }

        try {
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            chatMessageDao.update(chatMessage);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "updateMessage: " + ex.getMessage());
        }
    }

    /**
     * Update-only batch: a message without a positive id takes the id of the matching visible row.
     * When nothing matches, a null id makes updateMessage skip it, so unsaved messages are not
     * inserted here.
     */
    public static void saveMessages(int peer_id, @NonNull List<ChatMessage> list) {
        for (int i = 0; i < list.size(); ++i) {
            ChatMessage message = list.get(i);
            if (message != null) {
                if (message.getId() != null && message.getId() > 0) {
                    updateMessage(message);
                } else {
                    ChatMessage saved = findMessageBySeqId(peer_id, message.getMsgid(), message.getSeq_id());
                    if (saved != null) {
                        message.setId(saved.getId());
                    }
                    updateMessage(message);
                }
            }
        }
    }

    /**
     * Always creates a row: it clears the id so SQLite assigns one, and stamps peer_id onto the
     * message, overwriting its own. Returns the new row id, or -1 for null input or failure.
     */
    private static long insertMessage(ChatMessage chatMessage, int peer_id) {
        if (chatMessage == null) {
            return -1;
        }
        long message_id = -1;
        try {
            chatMessage.setId(null);
            chatMessage.setPeer_id(peer_id);
            ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
            message_id = chatMessageDao.insert(chatMessage);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertMessage: " + ex.getMessage());
        }
        return message_id;
    }

    /**
     * With checkSeqId false it always inserts. Otherwise it looks up by the message's own peer id,
     * not the peer_id argument. A match is updated under the stored id; with no match the message
     * is inserted under peer_id.
     */
    public static long insertOrUpdateMessage(boolean checkSeqId, ChatMessage chatMessage, int peer_id) {
        if (chatMessage == null) {
            return -1;
        }
        long message_id = -1;
        try {
            if (!checkSeqId) {
                chatMessage.setId(null);
                message_id = insertMessage(chatMessage, peer_id);
            } else {
                ChatMessage msg = findMessageBySeqId(chatMessage.getPeer_id(), chatMessage.getMsgid(), chatMessage.getSeq_id());
                if (msg == null) {
                    chatMessage.setId(null);
                    message_id = insertMessage(chatMessage, peer_id);
                } else {
                    //更新
                    message_id = msg.getId();
                    // Copying the stored id makes updateMessage write to the existing row instead
                    // of skipping a message with a null id.
                    chatMessage.setId(message_id);
                    updateMessage(chatMessage);
                }
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertOrUpdateMsg: " + ex.getMessage());
            message_id = -1;
        }
        return message_id;
    }

    /**
     * Inserts each element as a new row under peer_id with no duplicate check. A failing or null
     * element is logged or returns -1, and the loop goes on.
     */
    public static void insertMessages(List<ChatMessage> msgs, int peer_id) {
        if (msgs != null) {
            for (int i = 0; i < msgs.size(); i++) {
                insertMessage(msgs.get(i), peer_id);
            }
        }
    }

    /**
     * Deduplicating batch: each element goes through the seq-id lookup, so a message received
     * again updates its stored row instead of adding a second one.
     */
    public static void insertOrUpdateMessages(List<ChatMessage> msgs, int peer_id) {
        if (msgs != null) {
            for (int i = 0; i < msgs.size(); i++) {
                insertOrUpdateMessage(true, msgs.get(i), peer_id);
            }
        }
    }

    /**
     * greenDAO deletes an entity by its key, so the message must carry the id of a stored row.
     */
    public static void deleteMessage(ChatMessage chatMessage) {
        if (chatMessage != null) {
            try {
                ChatMessageDao chatMessageDao = ChatDbHolder.getSession().getChatMessageDao();
                chatMessageDao.delete(chatMessage);
            } catch (Exception ex) {
                Log.i("ChatDBManager", "deleteMessage: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns every contact whose delete flag is not 1, in no defined order. Null if the query
     * throws.
     */
    public static List<ChatContact> loadAllContacts() {
        List<ChatContact> chatContacts = null;
        try {
            ChatContactDao chatContactDao = ChatDbHolder.getSession().getChatContactDao();
            QueryBuilder<ChatContact> chatContactQueryBuilder = chatContactDao.queryBuilder();
            chatContacts = chatContactQueryBuilder
                    .where(ChatContactDao.Properties.propDeleteFlag.notEq(1))
                    .build()
                    .list();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "loadAllContacts: " + ex.getMessage());
        }
        return chatContacts;
    }

    /**
     * Bulk-deletes all contact rows with this peer id and leaves that peer's messages untouched;
     * deletePeerMessages clears those.
     */
    public static void deletePeerContact(int peer_id) {
        try {
            ChatContactDao chatContactDao = ChatDbHolder.getSession().getChatContactDao();
            QueryBuilder<ChatContact> qb = chatContactDao.queryBuilder();
            qb.where(ChatContactDao.Properties.propPeerId.eq(peer_id))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Log.i("ChatDBManager", "deletePeerContact: " + ex.getMessage());
        }
    }

    /**
     * Updates each contact under its own id, and contacts without an id are skipped by
     * updateContact. A null list does nothing.
     */
    public static void updateContacts(List<ChatContact> contacts) {
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ChatContact newContact = contacts.get(i);
            updateContact(newContact);
        }
    }

    /**
     * Same update-only scheme as saveMessages, matched by peer id: a contact with no id and no
     * stored row is never inserted.
     */
    public static void saveContacts(@NonNull List<ChatContact> list) {

        for (int i = 0; i < list.size(); ++i) {
            ChatContact contact = list.get(i);
            if (contact != null) {
                if (contact.getId() != null && contact.getId() > 0) {
                    updateContact(contact);
                } else {
                    ChatContact saved = findContactByPeerId(contact.getPeer_id());
                    if (saved != null) {
                        contact.setId(saved.getId());
                    }
                    updateContact(contact);
                }
            }
        }
    }

    /**
     * Upserts each contact by peer id and writes the resulting row id back onto it, so the
     * returned list holds the same objects with ids set. A failed write leaves the id at -1, and a
     * null list yields an empty list.
     */
    public static List<ChatContact> insertContacts(List<ChatContact> contacts) {
        List<ChatContact> results = new ArrayList<>();
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ChatContact contact = contacts.get(i);
            long contact_id = insertOrReplaceContact(contact);
            contact.setId(contact_id);
            results.add(contact);
        }
        return results;
    }

    public static void deleteContacts(List<ChatContact> contacts) {
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ChatContact oldContact = contacts.get(i);
            deleteContact(oldContact);
        }
    }

    /**
     * Zeroes both unread counters and writes them back, while a peer with no contact row is
     * ignored.
     */
    public static void clearContactUnread(int peer_id) {
        ChatContact contact = findContactByPeerId(peer_id);
        if (contact != null) {
            contact.setUnread_count(0);
            contact.setUnread_gift_count(0);
            updateContact(contact);
        }
    }


    /**
     * Updates by primary key only: a null contact or one without an id is skipped without error,
     * so this method never inserts.
     */
    public static void updateContact(@Nullable ChatContact contact) {

        if (contact == null || contact.getId() == null) {
            return;
        }
        try {
            ChatContactDao chatContactDao = ChatDbHolder.getSession().getChatContactDao();
            chatContactDao.update(contact);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "updateContactDb: " + ex.getMessage());
        }
    }


    /**
     * Clears the id so a new row is created, and returns its row id, or -1 for null input or
     * failure.
     */
    private static long insertContact(@Nullable ChatContact contact) {
        if (contact == null) {
            return -1;
        }
        long contact_id = -1;
        try {
            contact.setId(null);
            ChatContactDao chatContactDao = ChatDbHolder.getSession().getChatContactDao();
            contact_id = chatContactDao.insert(contact);
        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertContactDb: " + ex.getMessage());
        }
        return contact_id;
    }

    /**
     * Upserts by peer id: if a stored row exists, the given contact takes its id and overwrites
     * all its columns through update. Otherwise it is inserted with a fresh id. A stored row whose
     * id is 0 counts as absent, and the result is the row id used or -1.
     */
    public static long insertOrReplaceContact(@Nullable ChatContact contact) {
        if (contact == null) {
            return -1;
        }
        long contact_id = -1;
        try {
            ChatContact origin = findContactByPeerId(contact.getPeer_id());
            if (origin != null && origin.getId() != 0) {
                contact_id = origin.getId();
                contact.setId(contact_id);
                updateContact(contact);
            } else {
                contact.setId(null);
                contact_id = insertContact(contact);
            }

        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertOrReplaceContactDb: " + ex.getMessage());
            contact_id = -1;
        }
        return contact_id;
    }

    /**
     * Only updates: with no stored row for the peer it writes nothing and returns -1.
     */
    public static long insertOrUpdateContact(@Nullable ChatContact contact) {
        if (contact == null) {
            return -1;
        }
        long contact_id = -1;
        try {
            ChatContact origin = findContactByPeerId(contact.getPeer_id());
            if (origin != null && origin.getId() != 0) {
                contact_id = origin.getId();
                contact.setId(contact_id);
                updateContact(contact);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "insertOrReplaceContactDb: " + ex.getMessage());
            contact_id = -1;
        }
        return contact_id;
    }


    /**
     * Returns the first row with this peer id, including rows flagged as deleted, or null when
     * there is none or on failure. The query has no ordering, so if the peer has several rows,
     * which one comes first is not fixed.
     */
    public static ChatContact findContactByPeerId(int peer_id) {
        ChatContact contact = null;
        try {
            ChatContactDao chatContactDao = ChatDbHolder.getSession().getChatContactDao();
            QueryBuilder<ChatContact> chatContactQueryBuilder = chatContactDao.queryBuilder();
            List<ChatContact> list = chatContactQueryBuilder
                    .where(ChatContactDao.Properties.propPeerId.eq(peer_id))
                    .build()
                    .list();
            if (list != null && !list.isEmpty()) {
                contact = list.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "findContactByPeerId: " + ex.getMessage());
        }
        return contact;
    }

    /**
     * Deletes by the entity's key, so the contact must carry the id of a stored row.
     */
    public static void deleteContact(@Nullable ChatContact contact) {
        if (contact != null) {
            try {
                ChatContactDao chatContactDao = ChatDbHolder.getSession().getChatContactDao();
                chatContactDao.delete(contact);
            } catch (Exception ex) {
                Log.i("ChatDBManager", "deleteContactDb: " + ex.getMessage());
            }
        }
    }


    /**
     * 获取最新的联系人
     *
     * @return 联系人
     */
    public static ChatContact getLatestContact() {
        // Picks the most recently updated contact that is not flagged deleted and whose relation
        // is NULL or not 2. The explicit isNull test is needed because SQL's <> never matches
        // NULL, so without it contacts with no relation would be dropped. With contacts updated at
        // 10 (relation 2) and 8 (relation NULL), it returns the one at 8.
        try {
            ChatContactDao chatContactDao = ChatDbHolder.getSession().getChatContactDao();
            QueryBuilder<ChatContact> qb = chatContactDao.queryBuilder();
            List<ChatContact> contactlist = qb
                    .where(ChatContactDao.Properties.propDeleteFlag.notEq(1))
                    .whereOr(ChatContactDao.Properties.propRelation.isNull(), ChatContactDao.Properties.propRelation.notEq(2))
                    .orderDesc(ChatContactDao.Properties.propUpdateTime)
                    .limit(1)
                    .build().list();
            if (contactlist != null && !contactlist.isEmpty()) {
                return contactlist.get(0);
            }
        } catch (Exception ex) {
            Log.i("ChatDBManager", "getMaxContact: error: " + ex.getMessage());
        }
        return null;
    }

}
