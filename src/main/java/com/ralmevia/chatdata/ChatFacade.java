/*
 * Exposes the chat data operations through one shared, lazily created instance. Each method passes
 * its arguments straight to ChatDataManager's shared instance and returns its result, so the
 * facade keeps no state beyond the singleton itself. Callers supply their network calls and result
 * handlers as RxJava Func1 and Action1 values and get back the manager's Observable. release
 * clears the manager's message caches and releases ChatMsgBlockManager; reset does that and then
 * also drops the cached contacts.
 */
package com.ralmevia.chatdata;

import android.support.annotation.NonNull;

import com.ralmevia.chatdata.param.ContactParam;
import com.ralmevia.chatdata.param.ContactQuery;
import com.ralmevia.chatdata.param.DeleteParam;
import com.ralmevia.chatdata.param.MessageQuery;
import com.ralmevia.chatdata.param.MessageSendParam;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChatFacade<MESSAGE extends IChatMessage, CONTACT extends IChatContact> {


    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance
     * published by another thread.
     */
    private static volatile ChatFacade instance;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one. The raw return type means callers get unchecked
     * generic types.
     */
    public static ChatFacade getInstance() {
        if (instance == null) {
            synchronized (ChatFacade.class) {
                if (instance == null) {
                    instance = new ChatFacade();
                }
            }
        }
        return instance;
    }

    // 获取联系人列表
    public Observable<List<CONTACT>> fetchContacts(@NonNull final Func1<ContactParam, Observable<List<CONTACT>>> netGetContactsFunc,
                                                   final Action1<List<CONTACT>> contactsAction) {
        return ChatDataManager.getInstance().loadContacts(netGetContactsFunc, contactsAction);
    }

    // 获取聊天界面第一页消息
    public Observable<List<MESSAGE>> loadFirstMessages(final int peer_id,
                                                       final Func1<List<MESSAGE>, Observable<List<MESSAGE>>> netFirstMessagesFunc,
                                                       final Action1<List<MESSAGE>> firstMessagesAction,
                                                       final boolean localDataMain) {
        return ChatDataManager.getInstance().loadFirstMessages(peer_id, netFirstMessagesFunc, firstMessagesAction, localDataMain);
    }

    // 发消息
    public Observable<MESSAGE> sendMessage(@NonNull final MessageSendParam param,
                                           final Func1<MESSAGE, Observable<MESSAGE>> sendMessageFunc,
                                           final SendCallback<MESSAGE> callback) {
        // Always calls sendNewMessage with false as its first argument, so every send through this
        // method uses that same flag value.
        return ChatDataManager.getInstance().sendNewMessage(false, param, sendMessageFunc, callback);
    }

    // 重发
    public Observable<MESSAGE> deleteMessage(@NonNull final DeleteParam param,
                                             @NonNull Func1<MESSAGE, Observable<MESSAGE>> sendMessageFunc,
                                             SendCallback<MESSAGE> callback,
                                             DeleteCallback<MESSAGE> delCallback) {
        // Despite the method name, this delegates to resendFailedMessage and hands it both the
        // send callback and the delete callback.
        return ChatDataManager.getInstance().resendFailedMessage(param, sendMessageFunc, callback, delCallback);
    }

    // 消息接收
    public Observable<List<MESSAGE>> loadNewMessages(@NonNull final ContactQuery param,
                                                     @NonNull Func1<List<MESSAGE>, Observable<List<MESSAGE>>> newMessagesFunc,
                                                     Action1<List<MESSAGE>> newMessagesAction) {
        return ChatDataManager.getInstance().loadNewMessages(param, newMessagesFunc, newMessagesAction);
    }

    // 加载聊天界面更多的历史消息
    public Observable<List<MESSAGE>> loadHistoryMessages(final int peerId,
                                                         final Func1<MessageQuery, Observable<List<MESSAGE>>> historyMsgFunc,
                                                         final Action1<List<MESSAGE>> msgHistoryAction) {
        return ChatDataManager.getInstance().loadHistoryMessages(peerId, historyMsgFunc, msgHistoryAction);
    }

    // 清空会话功能
    public void clearPeer(final int peerId) {
        // Clearing a conversation is done by deleting the contact stored for peerId.
        ChatDataManager.getInstance().deleteContact(peerId);
    }

    // 插入message
    public void insertMessage(ChatMessage messages) {
        ChatDataManager.getInstance().insertMessage(messages);
    }

    // 保存联系人列表
    public Observable<List<CONTACT>> saveContacts(@NonNull final List<CONTACT> contacts) {
        return ChatDataManager.getInstance().saveContacts(contacts);
    }

    // 保存聊天界面消息列表
    public Observable<List<MESSAGE>> saveMessages(final int peer_id, @NonNull List<MESSAGE> messages) {
        return ChatDataManager.getInstance().saveMessages(peer_id, messages);
    }

    public Observable<ChatMessage> getMessage(final int peer_id, final long msg_id, final long seq_id) {
        // Looks a message up by peer, message id and sequence id together, and yields the concrete
        // ChatMessage type rather than MESSAGE.
        return ChatDataManager.getInstance().loadMessage(peer_id, msg_id, seq_id);
    }

    // 释放资源
    public void release() {
        ChatDataManager.getInstance().clearMessageCaches();
        // Runs after the message caches are cleared, so block state is released last.
        ChatMsgBlockManager.getInstance().release();
    }

    // 释放资源并清理联系人缓存
    public void reset() {
        // Calls release first, so after reset the message caches, block manager and contact cache
        // are all cleared.
        release();
        ChatDataManager.getInstance().clearContacts();
    }

    // 发送消息的回调
    public interface SendCallback<MESSAGE extends IChatMessage> {
        /**
         * Gets the message together with an int position supplied by the manager.
         */
        void onMessageAt(MESSAGE mesage, int position);
    }

    // 删除消息的回调
    public interface DeleteCallback<MESSAGE extends IChatMessage> {
        void onMessage(MESSAGE mesage);
    }
}
