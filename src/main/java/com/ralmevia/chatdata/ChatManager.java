/*
 * Generic singleton facade for chat data: each operation method passes its arguments to the
 * ChatDataRepository singleton and returns its result, typed for the caller's message and contact
 * classes. Network calls are supplied as Func1 values, and results come back through Action1 and
 * the callback interfaces declared here. clearData clears the repository's messages and releases
 * ChatMsgBlockManager. release adds a reset of the repository cache, and ChatDbHolder.init calls
 * it after opening a database.
 */
package com.ralmevia.chatdata;

import android.support.annotation.NonNull;

import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.model.ContactSnapshot;
import com.ralmevia.chatdata.model.ContactSyncParam;
import com.ralmevia.chatdata.model.DeleteParam;
import com.ralmevia.chatdata.model.MessagePage;
import com.ralmevia.chatdata.model.NewMessagesParam;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The type parameters only shape the method signatures. The shared instance is created raw, so a
 * single object serves callers using any message and contact types.
 */
public class ChatManager<MESSAGE extends IChatMessage, CONTACT extends IChatContact> {

    private static volatile ChatManager instance;

    /**
     * Double-checked locking on the volatile field builds the instance lazily, at most once per
     * process.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }


    public Observable<List<CONTACT>> syncContacts(@NonNull Func1<ContactSyncParam, Observable<List<CONTACT>>> netGetContactsFunc,
                                           Action1<List<CONTACT>> contactsAction) {
        return ChatDataRepository.getInstance().syncContacts(netGetContactsFunc, contactsAction);
    }


    public Observable<List<MESSAGE>> loadFirstMessages(
            int peer_id,
            Func1<List<MESSAGE>, Observable<List<MESSAGE>>>
                    netFirstMessagesFunc,
            Action1<List<MESSAGE>> firstMessagesAction,
            boolean localDataMain) {
        return ChatDataRepository.getInstance().loadFirstMessages(peer_id, netFirstMessagesFunc, firstMessagesAction, localDataMain);
    }


    //开始发送消息
    public Observable<MESSAGE> sendNewMessage(@NonNull ContactSnapshot param,
                                       Func1<MESSAGE, Observable<MESSAGE>> sendMessageFunc,
                                       MessageCallback<MESSAGE> callback) {
        // The leading false is passed unchanged as the repository's first argument, which this
        // facade exposes no way to set.
        return ChatDataRepository.getInstance().sendNewMessage(false, param, sendMessageFunc, callback);
    }


    public Observable<MESSAGE> sendMessage(@NonNull DeleteParam param,
                                    @NonNull Func1<MESSAGE, Observable<MESSAGE>> sendMessageFunc,
                                    MessageCallback<MESSAGE> callback,
                                    DeleteCallback<MESSAGE> delCallback) {
        return ChatDataRepository.getInstance().sendMessage(param, sendMessageFunc, callback, delCallback);
    }

    public Observable<List<MESSAGE>> loadNewMessages(@NonNull NewMessagesParam param,
                                              @NonNull Func1<List<MESSAGE>, Observable<List<MESSAGE>>> newMessagesFunc,
                                              Action1<List<MESSAGE>> newMessagesAction) {
        return ChatDataRepository.getInstance().loadNewMessages(param, newMessagesFunc, newMessagesAction);
    }

    public Observable<List<MESSAGE>> loadHistory(int peer_id,
                                          Func1<MessagePage, Observable<List<MESSAGE>>> historyMsgFunc,
                                          Action1<List<MESSAGE>> msgHistoryAction
    ) {
        return ChatDataRepository.getInstance().loadHistory(peer_id, historyMsgFunc, msgHistoryAction);
    }

    public void clearPeerMessages(int peer_id) {
        ChatDataRepository.getInstance().deletePeerMessages(peer_id);
    }

    /**
     * Takes the concrete ChatMessage type rather than MESSAGE and hands it to the repository's
     * saveMessage.
     */
    public void updateMessage(ChatMessage message) {
        ChatDataRepository.getInstance().saveMessage(message);
    }

    public Observable<List<CONTACT>> saveContacts(@NonNull List<CONTACT> contacts) {
        return ChatDataRepository.getInstance().saveContacts(contacts);
    }

    public Observable<List<MESSAGE>> saveMessages(int peer_id, @NonNull List<MESSAGE> messages) {
        return ChatDataRepository.getInstance().saveMessages(peer_id, messages);
    }

    /**
     * Looks a message up by peer, msgid and seq id, and hands the repository's loadMessage result
     * back as an Observable.
     */
    public Observable<ChatMessage> findMessage(int peer_id, long msgid, long seqid) {
        return ChatDataRepository.getInstance().loadMessage(peer_id, msgid, seqid);
    }

    /**
     * Repository messages are cleared first, and then the block manager is released.
     */
    public void clearData() {
        ChatDataRepository.getInstance().clearMessages();
        ChatMsgBlockManager.getInstance().release();
    }


    /**
     * ChatDbHolder.init calls this after each database switch, so the repository's cache is reset
     * whenever the database changes.
     */
    public void release() {
        clearData();
        ChatDataRepository.getInstance().resetCache();
    }

    /**
     * Passed to sendMessage together with a DeleteParam, and receives a message of the caller's
     * type.
     */
    public interface DeleteCallback<MESSAGE extends IChatMessage> {
        void onMessageDeleted(MESSAGE msg);
    }

    /**
     * Receives each send result with an int error code, whose values are set by the repository.
     */
    public interface MessageCallback<MESSAGE extends IChatMessage> {
        void onMessageResult(MESSAGE msg, int errorCode);
    }

}
