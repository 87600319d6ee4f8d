/*
 * Keeps in-memory caches of one conversation's messages, its failed sends and the contact list,
 * and builds RxJava pipelines that move data between the database layer (ChatDbManager), the block
 * index (ChatMsgBlockManager) and network functions supplied by the caller. Most pipelines switch
 * between the computation scheduler, for database and merge work, and the Android main thread, for
 * callbacks. This means the shared synchronized lists are read and written from both threads.
 * loadFirstMessages clears the message caches and refills them from the database and the network.
 * The history, new-message and send pipelines then read and extend that cache. loadContacts
 * repeats a single database-plus-network merge pass while hasMore stays true, and writes the
 * resulting inserts, updates and deletes back to both the database and the cached contact list.
 */
package com.ralmevia.chatdata;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;
import com.ralmevia.chatdata.entity.ContactSorter;
import com.ralmevia.chatdata.entity.IChatContact;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageBlock;
import com.ralmevia.chatdata.entity.MessageSorter;
import com.ralmevia.chatdata.entity.VersionIdSorter;
import com.ralmevia.chatdata.param.ContactParam;
import com.ralmevia.chatdata.param.ContactQuery;
import com.ralmevia.chatdata.param.DeleteParam;
import com.ralmevia.chatdata.param.MessageQuery;
import com.ralmevia.chatdata.param.MessageSendParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatDataManager<MESSAGE extends IChatMessage, CONTACT extends IChatContact> {
    /**
     * Turns a message into the preview string stored as a contact's last_msg; buildContact,
     * onMessageSaved and the send pipeline all use it, so every preview written here comes from
     * the same formatter.
     */
    private LastMessageFormatter msgFormatter = new ChatMessageSerializer();
    /**
     * Ordering applied by sortMessages. After a sort, index 0 serves as the paging anchor in
     * loadHistoryMessages and the last index serves as the contact preview source in
     * loadNewMessages and loadFirstMessages.
     */
    private MessageSorter messageSorter = new MessageSorter();
    /**
     * Used only by sortMessagesByVersion, which loadHistoryMessages calls to pick the element at
     * index 0 as the version anchor before restoring the normal order.
     */
    private VersionIdSorter versionIdSorter = new VersionIdSorter();
    /**
     * Drives the repeatWhen loop in loadContacts. It is set true before the first pass and
     * rewritten after each network page on the computation thread, then read when the pass
     * completes. volatile makes that cross-thread write visible to the read.
     */
    private volatile boolean hasMore = false;
    /**
     * Orders contacts both for display callbacks and for buildContactParam, which takes the
     * version_id of whatever contact sorts first.
     */
    private ContactSorter contactSorter = new ContactSorter();

    /**
     * Local copies of sends whose result had status 5 or was null, plus rows reloaded by
     * restoreFailedMessages. resendFailedMessage searches it first, and reconcileNetMessages
     * matches network messages against it by seq_id. Each single call is synchronized by the
     * wrapper, but index loops over it are not locked as a whole.
     */
    private volatile List<MESSAGE> failedMessages = Collections.synchronizedList(new ArrayList<MESSAGE>());
    /**
     * Message cache for the peer currently loaded. replaceMessages, appendMessages and
     * appendMessage re-sort it with messageSorter after every change, so code reading index 0 or
     * the last index sees messageSorter order.
     */
    private volatile List<MESSAGE> messages = Collections.synchronizedList(new ArrayList<MESSAGE>());
    /**
     * Cached contact list. loadContactsOnce seeds it from the database only when it is empty;
     * after that it changes only through merge results, updateContact, deleteContact and
     * clearContacts.
     */
    @NonNull
    private volatile List<CONTACT> contacts = Collections.synchronizedList(new ArrayList<CONTACT>());

    /**
     * Counts network contact pages that came back null or empty; loadContacts resets it to 0 at
     * the start of each load.
     */
    private volatile int failCount;
    /**
     * Raw-typed lazily created instance. It is volatile so that the double-checked lock in
     * getInstance never hands out a reference before construction is visible to other threads.
     */
    private static volatile ChatDataManager instance;
    /**
     * Static hook that the catch blocks of the loading and paging pipelines call before
     * rethrowing. The default only prints the stack trace, so reporting adds logging and the error
     * still reaches the subscriber as onError.
     */
    public static CrashHandler crashHandler = new CrashHandler() {
        @Override
        public void report(Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    };

    /**
     * Replaces the hook for every instance, because the field is static. The assignment is a plain
     * write, so pipelines already running may keep seeing the previous handler.
     */
    public static void setCrashHandler(CrashHandler crashImp) {
        crashHandler = crashImp;
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * class lock, stops two threads that both saw null from each creating an instance. The result
     * is raw, so the generic types callers use are unchecked.
     */
    protected static ChatDataManager getInstance() {
        if (instance == null) {
            synchronized (ChatDataManager.class) {
                if (instance == null) {
                    instance = new ChatDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears both message caches but not contacts. After this, buildLocalMessage falls back to the
     * database for its ids, and loadHistoryMessages builds a query with zero ids.
     */
    public void clearMessageCaches() {
        failedMessages.clear();
        messages.clear();
    }

    /**
     * Fire-and-forget removal of one peer. It drops the cached contact, then deletes the contact
     * row, the peer's messages and its block on the computation scheduler. doOnError prints the
     * error and onErrorResumeNext swallows it, so subscribe() without an error handler cannot
     * throw OnErrorNotImplemented.
     */
    public void deleteContact(final int peer_id) {
        Observable.just(peer_id).observeOn(Schedulers.computation()).doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer peer_id) {
                // Memory is updated before the database. If a later database call throws, the
                // cached list already no longer shows this peer.
                for (int i = 0; i < contacts.size(); i++) {
                    CONTACT contact = contacts.get(i);
                    if (contact.getPeer_id() == peer_id) {
                        contacts.remove(i);
                    }
                }
                // The three deletes run in sequence; an exception in one skips the ones after it
                // and goes to doOnError.
                ChatDbManager.deletePeerContact(peer_id);
                ChatDbManager.deletePeerMessages(peer_id);
                ChatMsgBlockManager.getInstance().deletePeerBlock(peer_id);
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
            }
        }).onErrorResumeNext(Observable.<Integer>empty()).subscribe();
    }

    public void clearContacts() {
        contacts.clear();
    }

    /**
     * Result of the list searches. isEqual tells whether a match was found, and matched is the
     * element taken from the searched list, not the probe. This lets callers remove that exact
     * element from the list they searched.
     */
    private static class MatchResult<MESSAGE extends IChatMessage> {
        boolean isEqual;
        MESSAGE matched;

        MatchResult(boolean isEqual, MESSAGE message) {
            this.isEqual = isEqual;
            matched = message;
        }

        /**
         * Leaves matched null; findSameMessage uses this constructor for a miss.
         */
        MatchResult(boolean isEqual) {
            this.isEqual = isEqual;
        }
    }

    /**
     * A null argument leaves the cache untouched, while an empty list empties it. The copy into
     * the cache is re-sorted, so the order of the argument does not matter.
     */
    private void replaceMessages(List<MESSAGE> allMessages) {
        if (allMessages != null) {
            messages.clear();
            messages.addAll(allMessages);

            sortMessages(messages);
        }
    }

    /**
     * No duplicate check happens here; the history and new-message paths run filterNewMessages
     * first so already cached messages are not added twice.
     */
    private void appendMessages(List<MESSAGE> allMessages) {
        if (allMessages != null) {
            messages.addAll(allMessages);

            sortMessages(messages);
        }
    }

    /**
     * Each single append re-sorts the whole cache; the send pipeline calls this once per
     * successful send.
     */
    private void appendMessage(MESSAGE message) {
        if (message != null) {
            messages.add(message);

            sortMessages(messages);
        }
    }

    /**
     * The input is copied before the stream starts, so changes the caller makes to its own list
     * later do not affect what gets saved. The save runs on the computation scheduler and the list
     * is delivered on the main thread. Nothing is written until someone subscribes.
     */
    public Observable<List<MESSAGE>> saveMessages(final int peer_id, @NonNull List<MESSAGE> messagesGet) {
        final List<MESSAGE> messagesFinal = new ArrayList(messagesGet);
        return Observable.just(messagesFinal).observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        ChatDbManager.saveMessages(peer_id, (List) messages);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No scheduler is applied, so the database lookup runs on the subscribing thread at
     * subscription time. The value emitted by just is ignored by queryMessage; it only triggers
     * map. The emitted message may be null when no row matches.
     */
    public Observable<ChatMessage> loadMessage(final int peer_id, final long msg_id, final long seq_id) {
        return Observable.just("").map(new Func1<String, ChatMessage>() {
            @Override
            public ChatMessage call(String s) {
                return queryMessage(s);
            }

            public ChatMessage queryMessage(String s) {
                return ChatDbManager.findMessageBySeqId(peer_id, msg_id, seq_id);
            }
        });
    }

    /**
     * Runs a synchronous lookup on the calling thread and only continues with the stored copy.
     * When the database has no matching row, nothing happens.
     */
    public void insertMessage(final ChatMessage messages) {
        ChatMessage chatMessage = ChatDbManager.findMessage(messages);
        if (chatMessage != null) {
            onMessageSaved(chatMessage);
        }
    }

    /**
     * Fire-and-forget on the computation scheduler, with errors printed and swallowed. It deletes
     * the given message's row, then recomputes the peer's contact preview from the latest
     * remaining message. When none remain, it sets an empty string and msgid 0, and saves the
     * contact through updateContact.
     */
    public void onMessageSaved(IChatMessage messages) {
        Observable.just(messages).observeOn(Schedulers.computation()).doOnNext(new Action1<IChatMessage>() {
            @Override
            public void call(IChatMessage message) {
                updateContactLastMessage(message);
            }

            public void updateContactLastMessage(IChatMessage message) {
                // A key-only ChatMessage is built so that deleteMessage receives a ChatMessage
                // even when MESSAGE is some other IChatMessage implementation. It carries id,
                // peer_id, msgid and seq_id.
                ChatMessage messageChat = new ChatMessage();
                messageChat.setId(message.getId());
                messageChat.setPeer_id(message.getPeer_id());
                messageChat.setMsgid(message.getMsgid());
                messageChat.setSeq_id(message.getSeq_id());
                ChatDbManager.deleteMessage(messageChat);

                // The contact comes from the database rather than the cache. updateContact then
                // swaps it into the cached list by peer_id (only when one is cached) and writes it
                // back. If the peer has no contact row, nothing is updated.
                ChatContact contactByPeerId = ChatDbManager.findContactByPeerId(message.getPeer_id());
                if (contactByPeerId != null) {
                    ChatMessage chatMessageMax = ChatDbManager.getLastMessage(message.getPeer_id());
                    if (chatMessageMax != null) {
                        String s = msgFormatter.format(chatMessageMax);
                        contactByPeerId.setLast_msgid(chatMessageMax.getMsgid());
                        contactByPeerId.setLast_msg(s);
                    } else {
                        contactByPeerId.setLast_msg("");
                        contactByPeerId.setLast_msgid(0);
                    }
                    // The cast is unchecked; with erasure nothing is checked at this point.
                    updateContact((CONTACT) contactByPeerId);
                }
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                reportError(throwable);
            }

            public void reportError(Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
            }
        }).onErrorResumeNext(Observable.<IChatMessage>empty()).subscribe();
    }

    /**
     * Pages older messages in five stages. First it builds a MessageQuery from the cache and block
     * index, possibly reading a page from the database. Then it delivers that local page on the
     * main thread and passes the query to historyMsgFunc. Network results not already cached are
     * appended to the cache and the block index. Finally it delivers them and writes them to the
     * database. Every stage reports and rethrows, so any failure ends the stream with onError.
     */
    @NonNull
    protected Observable<List<MESSAGE>> loadHistoryMessages(final int peer_id,
                                                            @NonNull final Func1<MessageQuery, Observable<List<MESSAGE>>> historyMsgFunc, final Action1<List<MESSAGE>> msgHistoryAction) {
        return Observable.just(peer_id).observeOn(Schedulers.computation()).map(new Func1<Integer, MessageQuery>() {
            @Override
            public MessageQuery call(Integer peerId) {
                return loadHistoryPage(peerId);
            }

            public MessageQuery loadHistoryPage(Integer peerId) {
                try {
                    MessageQuery paramOut;
                    if (!messages.isEmpty()) {
                        // Sorting by version, reading index 0, then sorting back by messageSorter
                        // yields two anchors from one list and leaves the cache in its normal
                        // order for the rest of the pipeline.
                        sortMessagesByVersion(messages);
                        MESSAGE lastVid = messages.get(0);

                        sortMessages(messages);
                        MESSAGE lastMsg = messages.get(0);

                        MessageBlock messageBlock;

                        // When the block manager has a block for the anchor msgid, up to 10 rows
                        // keyed by that msgid are read from the database. Without a block, the
                        // query is built straight from the anchors and the page comes only from
                        // historyMsgFunc.
                        messageBlock = ChatMsgBlockManager.getInstance().findBlock(peer_id, lastMsg.getMsgid());

                        if (messageBlock != null) {
                            List<MESSAGE> historyMsg = (List<MESSAGE>) ChatDbManager.getMessageHistory(
                                    10, peer_id, lastMsg.getMsgid());
                            sortMessages(historyMsg);
                            // A non-empty local page is cached and carried in the query with
                            // reverse false. An empty or null page gives reverse true, with limit
                            // taken from lastVid's version_id. For example, lastVid version_id 57
                            // gives limit 57.
                            if (historyMsg != null && !historyMsg.isEmpty()) {
                                appendMessages(historyMsg);
                                paramOut = buildHistoryParam(false, lastMsg, historyMsg);
                            } else {
                                paramOut = buildHistoryParamWithVersion(true, lastMsg, null, lastVid);
                            }

                        } else {
                            paramOut = buildHistoryParamWithVersion(true, lastMsg, null, lastVid);
                        }
                    } else {
                        // With nothing cached there is no anchor, so the query has reverse true,
                        // minMsgId 0, maxMsgId 0 and no messages.
                        paramOut = buildHistoryParam(true, null, null);
                    }

                    return paramOut;
                } catch (Exception e) {
                    crashHandler.report(e);
                    // Rethrowing inside map turns the exception into onError downstream;
                    // crashHandler only records it first.
                    throw e;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<MessageQuery>() {
            @Override
            public void call(MessageQuery param) {
                applyHistoryParam(param);
            }

            public void applyHistoryParam(MessageQuery param) {
                try {
                    // Only a locally read page, carried in param.messages, is delivered here.
                    // Network results are delivered later by notifyHistoryMessages, so the action
                    // may be called twice per page.
                    if (param != null && msgHistoryAction != null && param.messages != null) {
                        List<MESSAGE> dbMsg = (List<MESSAGE>) param.messages;
                        sortMessages(dbMsg);
                        msgHistoryAction.call(dbMsg);
                    }

                } catch (Exception e) {
                    crashHandler.report(e);
                    throw e;
                }
            }
        }).concatMap(historyMsgFunc).observeOn(Schedulers.computation()).map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
            @Override
            public List<MESSAGE> call(List<MESSAGE> netMessages) {
                return mergeHistoryMessages(netMessages);
            }

            public List<MESSAGE> mergeHistoryMessages(List<MESSAGE> messages) {
                try {
                    List<MESSAGE> allMessages = null;
                    if (messages != null && !messages.isEmpty()) {
                        // filterNewMessages removes cached messages from the network list in
                        // place, so appendMessages does not duplicate them. An empty or null
                        // network list yields null, which makes the notify and persist stages
                        // skip.
                        allMessages = filterNewMessages(ChatDataManager.this.messages, messages);
                        ChatDataManager.this.appendMessages(allMessages);
                        ChatMsgBlockManager.getInstance().addMessages(peer_id, (List) allMessages);
                    }
                    return allMessages;
                } catch (Exception e) {
                    crashHandler.report(e);
                    throw e;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<MESSAGE>>() {
            @Override
            public void call(List<MESSAGE> allMessages) {
                notifyHistoryMessages(allMessages);
            }

            public void notifyHistoryMessages(List<MESSAGE> messages) {
                try {
                    // A null list from the merge stage is not delivered, so msgHistoryAction only
                    // sees network pages that added something.
                    if (messages != null && msgHistoryAction != null) {
                        sortMessages(messages);
                        msgHistoryAction.call(messages);
                    }
                } catch (Exception e) {
                    crashHandler.report(e);
                    throw e;
                }
            }
        }).observeOn(Schedulers.computation()).doOnNext(new Action1<List<MESSAGE>>() {
            @Override
            public void call(List<MESSAGE> messages) {
                persistHistoryMessages(messages);
            }

            // Writes the new page to the block index and the database after the UI has been
            // notified; an empty or null list writes nothing.
            public void persistHistoryMessages(List<MESSAGE> messages) {
                try {
                    if (messages != null && !messages.isEmpty()) {
                        ChatMsgBlockManager.getInstance().addMessages(peer_id, (List) messages);
                        ChatDbManager.insertOrUpdateMessages((List) messages, peer_id);
                    }
                } catch (Exception e) {
                    crashHandler.report(e);
                    throw e;
                }
            }
        });
    }

    /**
     * Same query as buildHistoryParam, plus limit set to the version anchor's version_id, or 0
     * when there is none.
     */
    private MessageQuery buildHistoryParamWithVersion(boolean need_request, @Nullable MESSAGE lastMessage,
                                                      List<MESSAGE> messages, @Nullable MESSAGE lastVersionId) {
        MessageQuery chatMsgHistoryGetParam = buildHistoryParam(need_request, lastMessage, messages);
        chatMsgHistoryGetParam.limit = lastVersionId != null ? lastVersionId.getVersion_id() : 0L;

        return chatMsgHistoryGetParam;
    }

    @NonNull
    private MessageQuery buildHistoryParam(boolean need_request, @Nullable MESSAGE lastMessage, List<MESSAGE> messages) {
        MessageQuery chatMsgHistoryGetParam = new MessageQuery();
        chatMsgHistoryGetParam.reverse = need_request;
        chatMsgHistoryGetParam.minMsgId = lastMessage != null ? lastMessage.getMsgid() : 0L;
        chatMsgHistoryGetParam.messages = (List<ChatMessage>) messages;
        chatMsgHistoryGetParam.maxMsgId = lastMessage != null ? lastMessage.getVersion_id() : 0L;

        return chatMsgHistoryGetParam;
    }

    /**
     * Emits the live cache list itself to newMessagesFunc. The new messages it returns are
     * filtered against the cache, then sorted, added to the block index and handed to
     * newMessagesAction on the main thread. After that, on the computation scheduler, they are
     * appended to the cache, and a contact with the last of them as preview is written together
     * with the messages.
     */
    protected Observable<List<MESSAGE>> loadNewMessages(@NonNull final ContactQuery param,
                                                        @NonNull final Func1<List<MESSAGE>, Observable<List<MESSAGE>>> newMessagesFunc, final Action1<List<MESSAGE>> newMessagesAction) {
        return Observable.just(messages).concatMap(newMessagesFunc)
                .observeOn(Schedulers.computation()).map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> netMessages) {
                        return mergeNewMessages(netMessages);
                    }

                    public List<MESSAGE> mergeNewMessages(List<MESSAGE> messages) {
                        try {
                            // Null or empty network results become null here. That null still
                            // reaches the main-thread stage, which calls newMessagesAction with
                            // it.
                            return filterNewMessages(ChatDataManager.this.messages, messages);
                        } catch (Exception e) {
                            crashHandler.report(e);
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        saveNewMessages(messages);
                    }

                    // The action runs before persistNewMessages appends these messages to the
                    // cache, so during the callback the cache does not yet hold them.
                    public void saveNewMessages(List<MESSAGE> messages) {
                        try {
                            sortMessages(messages);
                            ChatMsgBlockManager.getInstance().addMessages(param.peerId, (List) messages);
                            if (newMessagesAction != null) {
                                newMessagesAction.call(messages);
                            }
                        } catch (Exception e) {
                            crashHandler.report(e);
                            throw e;
                        }
                    }
                }).observeOn(Schedulers.computation()).doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        persistNewMessages(messages);
                    }

                    public void persistNewMessages(List<MESSAGE> messages) {
                        try {
                            if (messages != null && !messages.isEmpty()) {
                                appendMessages(messages);
                                // The list was sorted in saveNewMessages, so its last element in
                                // messageSorter order supplies the contact's last_msgid and
                                // preview.
                                MESSAGE message = messages.get(messages.size() - 1);

                                // version_id and sort_key come from
                                // ChatDbManager.getLatestContact(), or 0 when there is no contact
                                // row. Each value is fetched with its own query.
                                long contactVersionId = getMaxContactVersionId();
                                long contactSortKey = getMaxContactSortKey();
                                CONTACT contact = buildContact(message.getMsgid(), param.peerId, param.token, param.contact, message, contactVersionId, contactSortKey);
                                ChatDbManager.insertOrReplaceContact((ChatContact) contact);
                                ChatDbManager.insertOrUpdateMessages((List) messages, param.peerId);
                            }
                        } catch (Exception e) {
                            crashHandler.report(e);
                            throw e;
                        }
                    }
                });
    }

    /**
     * Mutates and returns messagesNew. Null or empty new input returns null, and an empty cache
     * returns the new list unchanged. Otherwise, each cached message removes at most one entry of
     * the new list that findSameMessage matches. For example, cached msgids {5, 6} and new msgids
     * {6, 7}, all with seq_id 0, return {7}.
     */
    protected List<MESSAGE> filterNewMessages(List<MESSAGE> messagesOld, List<MESSAGE> messagesNew) {
        MESSAGE message;
        MatchResult<MESSAGE> equalWrap;

        // null or empty;
        if (messagesNew == null || messagesNew.isEmpty()) {
            messagesNew = null;
        } else if (messagesOld == null || messagesOld.isEmpty()) {
            ;
        } else {
            // Iterating a synchronizedList needs its own monitor held; without this lock another
            // thread adding to the cache could throw ConcurrentModificationException here.
            synchronized (messagesOld) {
                for (Iterator<MESSAGE> iterator = messagesOld.iterator(); iterator.hasNext(); ) {
                    message = iterator.next();
                    equalWrap = findSameMessage(messagesNew, message);
                    if (equalWrap.isEqual) {
                        messagesNew.remove(equalWrap.matched);
                    }
                }
            }
        }

        return messagesNew;
    }

    /**
     * Finds the failed message, first in failedMessages and then in the database, by peer, msgid
     * and seq_id. It deletes its stored row, passes a key-only copy to delCallback, and sends its
     * content and type again through sendNewMessage, with isDbContainMsg true and param.sendSeqId
     * as the new seq_id. When no message is found, it emits null and calls
     * callback.onMessageAt(null, 4). delCallback and callback are used without null checks, and a
     * null param returns an empty stream.
     */
    protected Observable<MESSAGE> resendFailedMessage(final DeleteParam param,
                                                      @NonNull Func1<MESSAGE, Observable<MESSAGE>> sendMessageFunc, final ChatFacade.SendCallback<MESSAGE> callback, final ChatFacade.DeleteCallback<MESSAGE> delCallback) {

        return param == null ? Observable.empty() : Observable.just("").observeOn(Schedulers.computation()).map(new Func1<String, MESSAGE>() {
            @Override
            public MESSAGE call(String s) {
                return findOrQueryMessage(s);
            }

            public MESSAGE findOrQueryMessage(String s) {
                MESSAGE message = findFailedMessage(param.peerId, param.msgId, param.seqId);

                if (message == null) {
                    message = (MESSAGE) ChatDbManager.findMessageBySeqId(param.peerId, param.msgId, param.seqId);
                }

                return message;
            }
        }).concatMap(new Func1<MESSAGE, Observable<MESSAGE>>() {
            @Override
            public Observable<MESSAGE> call(MESSAGE message) {
                return resendMessage(message);
            }

            public Observable<MESSAGE> resendMessage(MESSAGE message) {
                Observable<MESSAGE> observable;
                if (message != null) {
                    MessageSendParam messageParam = new MessageSendParam();
                    messageParam.contact = param.contact;
                    messageParam.contactUser = param.contactUser;
                    messageParam.peerId = param.peerId;
                    messageParam.seqId = param.sendSeqId;
                    messageParam.content = message.getContent();
                    messageParam.type = message.getType();

                    ChatMessage messageChat = new ChatMessage();
                    messageChat.setId(message.getId());
                    messageChat.setPeer_id(message.getPeer_id());
                    messageChat.setMsgid(message.getMsgid());
                    messageChat.setSeq_id(message.getSeq_id());
                    ChatDbManager.deleteMessage(messageChat);
                    delCallback.onMessage((MESSAGE) messageChat);
                    observable = sendNewMessage(true, messageParam, sendMessageFunc, callback);
                } else {
                    // RxJava 1 allows just(null); checkResendResult uses that null to signal that
                    // the message was not found.
                    observable = Observable.just(null);
                }

                return observable;
            }
        }).doOnNext(new Action1<MESSAGE>() {
            @Override
            public void call(MESSAGE message) {
                checkResendResult(message);
            }

            public void checkResendResult(MESSAGE message) {
                if (message == null) {
                    callback.onMessageAt(null, 4);
                }
            }
        });
    }

    /**
     * Linear scan that returns the first cached failed message with the same msgid, seq_id and
     * peer_id, or null. Lists larger than 0 are read by index without holding the list lock.
     */
    private MESSAGE findFailedMessage(int peer_id, long msg_id, long seq_id) {
        if (failedMessages == null || failedMessages.isEmpty()) {
            return null;
        }

        MESSAGE result = null;
        IChatMessage message;
        for (int i = 0; i < failedMessages.size(); i++) {
            message = failedMessages.get(i);
            if (message.getMsgid() == msg_id
                    && message.getSeq_id() == seq_id
                    && message.getPeer_id() == peer_id) {
                result = (MESSAGE) message;
                break;
            }
        }

        return result;
    }

    /**
     * A null param returns an empty stream. Otherwise it builds a local outgoing message, reports
     * it, and saves it with a refreshed contact. It then passes it to sendMessageFunc and
     * classifies the result on the main thread. Finally it rewrites the contact preview and the
     * message row on the computation scheduler, and emits the result, which may be null, on the
     * main thread.
     */
    protected Observable<MESSAGE> sendNewMessage(final boolean isDbContainMsg, final MessageSendParam param,
                                                 @NonNull Func1<MESSAGE, Observable<MESSAGE>> sendMessageFunc, final ChatFacade.SendCallback<MESSAGE> callback) {

        Observable<MESSAGE> observable;
        if (param == null) {
            observable = Observable.empty();
        } else {
            // One-element arrays let the anonymous stages share the saved local message and
            // contact. They are created once per sendNewMessage call, so subscribing twice to the
            // returned observable would share them.
            final ChatMessage[] messagesLocal = new ChatMessage[1];
            final ChatContact[] contactsLocal = new ChatContact[1];

            observable = Observable.just("").observeOn(Schedulers.computation()).map(new Func1<String, MESSAGE>() {
                @Override
                public MESSAGE call(String s) {
                    return buildLocalMessage(s);
                }

                public MESSAGE buildLocalMessage(String s) {
                    long lastMsgId;
                    long version_id;
                    long sortKey;
                    // The new message copies msgid, version_id and sort_key from the last cached
                    // message. With an empty cache they come from the peer's last database
                    // message, or are 0 when there is none. For example, a last cached message
                    // with msgid 300 and version_id 42 gives the outgoing message msgid 300 and
                    // version_id 42.
                    if (!messages.isEmpty()) {
                        MESSAGE message = messages.get(messages.size() - 1);
                        lastMsgId = message.getMsgid();
                        version_id = message.getVersion_id();
                        sortKey = message.getSort_key();
                    } else {
                        ChatMessage maxMsgId = ChatDbManager.getLastMessage(param.peerId);
                        if (maxMsgId != null) {
                            lastMsgId = maxMsgId.getMsgid();
                        } else {
                            lastMsgId = 0L;
                        }

                        version_id = maxMsgId != null ? maxMsgId.getVersion_id() : 0L;
                        sortKey = maxMsgId != null ? maxMsgId.getSort_key() : 0L;
                    }

                    return buildMessage(lastMsgId, param.seqId, param.peerId, param.type, param.content,
                            version_id, sortKey);
                }
            }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<MESSAGE>() {
                @Override
                public void call(MESSAGE message) {
                    notifyLocalMessage(message);
                }

                public void notifyLocalMessage(MESSAGE message) {
                    if (callback != null) {
                        // The code passed is 2 for a message already in the database (the resend
                        // path) and 0 otherwise. It is skipped when callback is null.
                        callback.onMessageAt(message, isDbContainMsg ? 2 : 0);
                    }
                }
            }).observeOn(Schedulers.computation()).map(new Func1<MESSAGE, MESSAGE>() {
                @Override
                public MESSAGE call(MESSAGE chatMessage) {
                    return saveLocalRecords(chatMessage);
                }

                public MESSAGE saveLocalRecords(MESSAGE message) {
                    // The contact is written first and gets the row id returned by
                    // insertOrReplaceContact. The message row id from insertOrUpdateMessage is set
                    // next, so later stages can update the same rows.
                    long contactVersionId = getMaxContactVersionId();
                    long contactSortKey = getMaxContactSortKey();
                    CONTACT contact = buildContact(message.getMsgid(), message.getPeer_id(), param.contactUser,
                            param.contact, message, contactVersionId, contactSortKey);
                    long l = ChatDbManager.insertOrReplaceContact((ChatContact) contact);
                    contact.setId(l);
                    contactsLocal[0] = (ChatContact) contact;

                    long msgDbId = ChatDbManager.insertOrUpdateMessage(isDbContainMsg, (ChatMessage) message, param.peerId);
                    message.setId(msgDbId);
                    messagesLocal[0] = (ChatMessage) message;
                    ChatMsgBlockManager.getInstance().addMessages(param.peerId, Arrays.asList(new IChatMessage[]{message}));
                    return message;
                }
            }).concatMap(sendMessageFunc)
                    .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<MESSAGE>() {
                        @Override
                        public void call(MESSAGE chatMessage) {
                            handleSendResult(chatMessage);
                        }

                        // A result with any status other than 5 is appended to the cache, resets
                        // the local copy's status to 0 and is reported with code 1. A result with
                        // status 5, or a null result, instead adds the local copy to
                        // failedMessages with status 5 (copying the result's msg_error when there
                        // is one) and reports that copy. Failed copies are not added to the
                        // message cache.
                        public void handleSendResult(MESSAGE message) {
                            if (message != null && message.getStatus() != 5) {
                                appendMessage(message);
                                messagesLocal[0].setStatus(0);
                                if (callback != null) {
                                    callback.onMessageAt(message, 1);
                                }
                            } else if (message != null && message.getStatus() == 5) {
                                failedMessages.add((MESSAGE) messagesLocal[0]);
                                messagesLocal[0].setStatus(5);
                                messagesLocal[0].setMsg_error(message.getMsg_error());
                                if (callback != null) {
                                    callback.onMessageAt((MESSAGE) messagesLocal[0], 1);
                                }
                            } else {
                                failedMessages.add((MESSAGE) messagesLocal[0]);
                                messagesLocal[0].setStatus(5);
                                if (callback != null) {
                                    callback.onMessageAt((MESSAGE) messagesLocal[0], 1);
                                }
                            }
                        }
                    }).observeOn(Schedulers.computation()).map(new Func1<MESSAGE, MESSAGE>() {
                        @Override
                        public MESSAGE call(MESSAGE chatMessage) {
                            return updateLocalMessageId(chatMessage);
                        }

                        // Copies the local row id onto the result so that the updateMessage call
                        // that follows writes the same row. On status 5 or a null result, the
                        // contact preview comes from the local copy; otherwise it comes from the
                        // returned message.
                        public MESSAGE updateLocalMessageId(MESSAGE message) {
                            ChatMessage chatMessage = messagesLocal[0];
                            if (chatMessage != null && message != null) {
                                message.setId(chatMessage.getId());
                            }

                            if (message == null || message.getStatus() == 5) {
                                if (contactsLocal[0] != null) {
                                    ChatContact chatContact = contactsLocal[0];
                                    chatContact.setLast_msgid(chatMessage.getMsgid());
                                    chatContact.setLast_msg(msgFormatter.format(chatMessage));
                                    contactsLocal[0] = chatContact;
                                }
                            } else if (contactsLocal[0] != null && message.getStatus() != 5) {
                                ChatContact chatContact = contactsLocal[0];
                                chatContact.setLast_msgid(message.getMsgid());
                                chatContact.setLast_msg(msgFormatter.format(message));
                                contactsLocal[0] = chatContact;
                            }

                            return message;
                        }
                    }).doOnNext(new Action1<MESSAGE>() {
                        @Override
                        public void call(MESSAGE chatMessage) {
                            updateContactAfterSend(chatMessage);
                        }

                        // updateContact swaps the contact into the cached list and writes it. Then
                        // the failed local copy or the returned message is written; only a
                        // returned message is added to the block index again.
                        public void updateContactAfterSend(MESSAGE message) {
                            updateContact((CONTACT) contactsLocal[0]);
                            if (message != null && message.getStatus() == 5) {
                                ChatDbManager.updateMessage(messagesLocal[0]);
                            } else if (message != null) {
                                ChatDbManager.updateMessage((ChatMessage) message);
                                ChatMsgBlockManager.getInstance().addMessages(param.peerId, Arrays.asList(new IChatMessage[]{message}));
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread());
        }

        return observable;
    }

    /**
     * Reads the latest contact row; 0 when the table has none.
     */
    private long getMaxContactVersionId() {
        ChatContact maxContact = ChatDbManager.getLatestContact();
        return maxContact != null ? maxContact.getVersion_id() : 0L;
    }

    /**
     * Makes a separate query to getMaxContactVersionId; callers invoke both, so two database reads
     * happen per contact build.
     */
    private long getMaxContactSortKey() {
        ChatContact maxContact = ChatDbManager.getLatestContact();
        return maxContact != null ? maxContact.getSort_key() : 0L;
    }

    /**
     * Builds an outgoing message marked as sent by this user, with create_time set to the current
     * time and status 4. The id is left unset so the database insert assigns it.
     */
    private MESSAGE buildMessage(long msg_id, long seq_id, int peer_id, int type, @NonNull String content,
                                 long lastVersionId, long sortKey) {
        ChatMessage message = new ChatMessage();
        message.setPeer_id(peer_id);
        message.setIs_sender(true);
        message.setContent(content);
        message.setCreate_time(System.currentTimeMillis());
        message.setSeq_id(seq_id);
        message.setStatus(4);
        message.setType(type);
        message.setMsgid(msg_id);
        message.setVersion_id(lastVersionId);
        message.setSort_key(sortKey);
        return (MESSAGE) message;
    }

    /**
     * Mutates the given contact object in place when there is one, so a contact passed in by the
     * caller is changed too. Otherwise it creates a new one. It overwrites the preview,
     * last_msgid, peer, contact_user, local update time, version_id and sort_key.
     */
    private CONTACT buildContact(long msg_id, int peer_id, @NonNull String contact_user, ChatContact chat_contact, @NonNull MESSAGE chatMessage,
                                 long contactVersionId, long contactSortKey) {

        String lastMsgInfo = msgFormatter.format(chatMessage);
        if (chat_contact == null) {
            chat_contact = new ChatContact();
        }
        chat_contact.setLast_msgid(msg_id);
        chat_contact.setLast_msg(lastMsgInfo);
        chat_contact.setPeer_id(peer_id);
        chat_contact.setContact_user(contact_user);
        chat_contact.setLocal_update_time(System.currentTimeMillis());
        chat_contact.setVersion_id(contactVersionId);
        chat_contact.setSort_key(contactSortKey);

        return (CONTACT) chat_contact;
    }

    // Loads the first page from the database, then merges it with the first page from the network.
    protected Observable<List<MESSAGE>> loadFirstMessages(final int peer_id, final Func1<List<MESSAGE>,
            Observable<List<MESSAGE>>> netFirstMessagesFunc,
                                                          final Action1<List<MESSAGE>> firstMessagesAction, final boolean localDataMain) {

        // Both caches are cleared when this method is called, not at subscription. They are
        // cleared even when no session exists and an empty stream is returned.
        failedMessages.clear();
        messages.clear();
        Observable<List<MESSAGE>> observable;
        if (ChatDbHolder.getSession() == null) {
            observable = Observable.empty();
        } else {

            // Holds the sorted database page for later stages; mergeFirstMessages and
            // reconcileFirstMessages read it and may remove entries from it.
            final List<MESSAGE> dbMessagesFirst = new ArrayList<MESSAGE>();
            observable = Observable.just("").observeOn(Schedulers.computation())
                    .map(new Func1<String, List<MESSAGE>>() {
                        @Override
                        public List<MESSAGE> call(String s) {
                            return loadLocalFirstMessages(s);
                        }

                        public List<MESSAGE> loadLocalFirstMessages(String s) {
                            try {
                                // Switches the block manager to this peer and clears the unread
                                // count before reading the newest 10 rows.
                                ChatMsgBlockManager.getInstance().switchPeer(peer_id);
                                ChatDbManager.clearContactUnread(peer_id);
                                List<MESSAGE> list = (List<MESSAGE>) (List) ChatDbManager.getDescMessages(10, peer_id);
                                dbMessagesFirst.clear();
                                if (list != null) {
                                    sortMessages(list);
                                    dbMessagesFirst.addAll(list);
                                }
                                return list;
                            } catch (Exception e) {
                                crashHandler.report(e);
                                throw e;
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<List<MESSAGE>>() {
                        @Override
                        public void call(List<MESSAGE> messages) {
                            applyLocalFirstMessages(messages);
                        }

                        public void applyLocalFirstMessages(List<MESSAGE> messages) {
                            try {
                                // A null database list leaves the cache unchanged. The action
                                // still receives dbMessagesFirst, which is then empty.
                                replaceMessages(messages);
                                if (firstMessagesAction != null) {
                                    sortMessages(messages);
                                    firstMessagesAction.call(dbMessagesFirst);
                                }
                            } catch (Exception e) {
                                crashHandler.report(e);
                                throw e;
                            }
                        }
                    }).observeOn(Schedulers.computation()).doOnNext(new Action1<List<MESSAGE>>() {
                        @Override
                        public void call(List<MESSAGE> messages) {
                            restoreFailedMessages(messages);
                        }

                        public void restoreFailedMessages(List<MESSAGE> messages) {
                            try {
                                // Reloads the peer's failed rows, forces their in-memory status to
                                // 5 and replaces failedMessages with them. A null result keeps the
                                // list already cleared at the start.
                                List<MESSAGE> failedList = (List<MESSAGE>) (List) ChatDbManager.getFailedMessages(peer_id);
                                if (failedList != null) {
                                    for (int i = 0; i < failedList.size(); i++) {
                                        failedList.get(i).setStatus(5);
                                    }

                                    failedMessages.clear();
                                    failedMessages.addAll(failedList);
                                }
                            } catch (Exception e) {
                                crashHandler.report(e);
                                throw e;
                            }
                        }
                    }).flatMap(netFirstMessagesFunc)
                    .observeOn(Schedulers.computation()).doOnNext(new Action1<List<MESSAGE>>() {
                        @Override
                        public void call(List<MESSAGE> messages) {
                            persistNetFirstMessages(messages);
                        }

                        public void persistNetFirstMessages(List<MESSAGE> messages) {
                            try {
                                // Unread is cleared again only when the network returned a list,
                                // while the block manager is given the list even when it is null.
                                if (messages != null) {
                                    ChatDbManager.clearContactUnread(peer_id);
                                }

                                //saveMessages block;
                                ChatMsgBlockManager.getInstance().addMessages(peer_id, (List) messages);
                            } catch (Exception e) {
                                crashHandler.report(e);
                                throw e;
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                        @Override
                        public List<MESSAGE> call(List<MESSAGE> netMessages) {
                            return mergeFirstMessages(netMessages);
                        }

                        // A null network list redisplays the database page. An empty database page
                        // displays the network list instead. When both hold, the action is called
                        // twice, first with the empty page and then with null. Otherwise nothing
                        // is shown here and reconcileFirstMessages decides.
                        public List<MESSAGE> mergeFirstMessages(List<MESSAGE> chatMessages) {
                            try {
                                if (chatMessages == null) {
                                    replaceMessages(dbMessagesFirst);
                                    if (firstMessagesAction != null) {
                                        sortMessages(dbMessagesFirst);
                                        firstMessagesAction.call(dbMessagesFirst);
                                    }
                                }
                                if (dbMessagesFirst.isEmpty()) {
                                    replaceMessages(chatMessages);
                                    if (firstMessagesAction != null) {
                                        sortMessages(chatMessages);
                                        firstMessagesAction.call(chatMessages);
                                    }
                                }

                                return chatMessages;
                            } catch (Exception e) {
                                crashHandler.report(e);
                                throw e;
                            }
                        }
                    }).observeOn(Schedulers.computation())
                    .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                        @Override
                        public List<MESSAGE> call(List<MESSAGE> netMessages) {
                            return reconcileFirstMessages(netMessages);
                        }

                        public List<MESSAGE> reconcileFirstMessages(List<MESSAGE> chatMessages) {
                            try {
                                // Runs first so that failed sends the network now returns by
                                // seq_id are removed from dbMessagesFirst and from the database
                                // before the comparison below.
                                reconcileNetMessages(failedMessages, dbMessagesFirst, chatMessages);
                                List<MESSAGE> messages;
                                // Three outcomes. A null network list gives null. An empty
                                // database page means the network list is inserted whole.
                                // Otherwise, network messages newer than the database page are
                                // stored, and the pages are merged or the network page replaces
                                // the database page.
                                if (chatMessages == null) {
                                    messages = null;
                                } else if (dbMessagesFirst.isEmpty()) {
                                    ChatDbManager.insertMessages((List) chatMessages, peer_id);
                                    messages = chatMessages;
                                } else {
                                    boolean contain = false;
                                    MESSAGE message;
                                    sortMessages(dbMessagesFirst);
                                    // After sorting, the last element's msgid is the threshold; an
                                    // unmatched network message is written only when its msgid is
                                    // greater than this.
                                    long maxMsgId = dbMessagesFirst.get(dbMessagesFirst.size() - 1).getMsgid();
                                    // For example, database msgids 10 to 19 give a maxMsgId of 19.
                                    // A network page {18, 20, 21} sets contain because of 18 and
                                    // inserts 20 and 21; an unmatched 15 would not be written.
                                    for (int i = 0; i < chatMessages.size(); i++) {
                                        message = chatMessages.get(i);
                                        MatchResult<MESSAGE> msgEqualWrap = findSameMsgId(dbMessagesFirst, message);
                                        if (msgEqualWrap.isEqual) {
                                            contain = true;
                                        } else {
                                            // save to database;
                                            if (message.getMsgid() > maxMsgId) {
                                                ChatDbManager.insertOrUpdateMessage(true, (ChatMessage) message, peer_id);
                                            }
                                        }
                                    }

                                    // An overlap, or localDataMain set to true, merges both pages.
                                    // Otherwise the network page alone is returned and the
                                    // database page is dropped from the view.
                                    if (contain || localDataMain) {
                                        messages = mergeMessages(dbMessagesFirst, chatMessages);
                                    } else {
                                        messages = chatMessages;
                                    }
                                }

                                return messages;
                            } catch (Exception e) {
                                crashHandler.report(e);
                                throw e;
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<MESSAGE>>() {
                        @Override
                        public void call(List<MESSAGE> messages) {
                            notifyFirstMessages(messages);
                        }

                        // replaceMessages and the action both receive the reconciled list. A null
                        // list leaves the cache as it was but is still passed to the action.
                        public void notifyFirstMessages(List<MESSAGE> messages) {
                            try {
                                replaceMessages(messages);
                                if (firstMessagesAction != null) {
                                    sortMessages(messages);
                                    firstMessagesAction.call(messages);
                                }
                            } catch (Exception e) {
                                crashHandler.report(e);
                                throw e;
                            }
                        }
                    });
        }

        return observable;
    }

    /**
     * Sorts in place and ignores null; callers rely on this to keep the cache in messageSorter
     * order.
     */
    private void sortMessages(List<MESSAGE> messages) {
        if (messages != null) {
            Collections.sort(messages, messageSorter);
        }
    }

    /**
     * Sorts in place by versionIdSorter; loadHistoryMessages calls sortMessages right after to
     * restore the normal order.
     */
    private void sortMessagesByVersion(List<MESSAGE> messages) {
        if (messages != null) {
            Collections.sort(messages, versionIdSorter);
        }
    }

    /**
     * For each network message, the first failed send with the same seq_id (both sent by this
     * user) is removed from the database page when findSameMessage also matches it there. Its
     * database row is deleted either way. failMessages itself is not modified.
     */
    private void reconcileNetMessages(@NonNull List<MESSAGE> failMessages, List<MESSAGE> dbMessage, List<MESSAGE> netMessages) {
        if (netMessages != null) {
            for (Iterator<MESSAGE> iterator = netMessages.iterator(); iterator.hasNext(); ) {
                MESSAGE msg = iterator.next();

                // find the failed message with the same seq_id as the net message;
                MatchResult<MESSAGE> msgEqualWrap = findSameSeqMessage(failMessages, msg);
                if (msgEqualWrap.isEqual) {
                    MatchResult<MESSAGE> matchResult = findSameMessage(dbMessage, msgEqualWrap.matched);
                    int indexOf = -1;
                    if (matchResult.isEqual) {
                        // indexOf relies on the message type's equals, while findSameMessage
                        // compares ids, so a match can still give -1 and leave the page unchanged.
                        indexOf = dbMessage.indexOf(msgEqualWrap.matched);
                    }

                    if (indexOf != -1) {
                        dbMessage.remove(indexOf);
                    }

                    // drop the failed copy from the database;
                    ChatDbManager.deleteMessage((ChatMessage) msgEqualWrap.matched);
                }
            }
        }
    }

    /**
     * Returns the first message whose seq_id equals the probe's, requiring both to be marked as
     * sender. Messages received from others never match.
     */
    private MatchResult<MESSAGE> findSameSeqMessage(@NonNull List<MESSAGE> messages, MESSAGE message) {
        MatchResult<MESSAGE> matchResult;
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE msg = messages.get(i);
            if (msg.getSeq_id() == message.getSeq_id()
                    && msg.getIs_sender() && message.getIs_sender()) {
                matchResult = new MatchResult<MESSAGE>(true, msg);
                return matchResult;
            }
        }

        matchResult = new MatchResult<MESSAGE>(false, null);
        return matchResult;
    }

    // messages1 has same data with messages2, remove the same data from messages1;
    private List<MESSAGE> mergeMessages(List<MESSAGE> messages1, List<MESSAGE> messages2) {
        // Either list being null or empty returns the other one unchanged. Otherwise messages1
        // loses each entry matched by a messages2 element, its remainder is appended to messages2,
        // and messages2 is returned unsorted. For example, database {10, 11, 12} and network {12,
        // 13} give {12, 13, 10, 11}, which notifyFirstMessages later sorts.
        List<MESSAGE> chatMsgList;
        if (messages1 == null || messages1.isEmpty()) {
            chatMsgList = messages2;
        } else if (messages2 == null || messages2.isEmpty()) {
            chatMsgList = messages1;
        } else {
            MESSAGE message;
            // messages2 is main data, remove same datas from messages1, then append messages1 to messages2;
            for (int i = 0; i < messages2.size(); i++) {
                message = messages2.get(i);
                MatchResult<MESSAGE> equalWrap = findSameMessage(messages1, message);
                if (equalWrap.isEqual) {
                    messages1.remove(equalWrap.matched);
                }
            }

            messages2.addAll(messages1);
            chatMsgList = messages2;
        }
        return chatMsgList;
    }

    private MatchResult<MESSAGE> findSameMessage(List<MESSAGE> messages, MESSAGE msg) {
        // match by msgid, and also by seq_id when the message has one;
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            // The seq_id test uses the list element's seq_id, not the probe's. An element with
            // seq_id 0 matches on msgid alone. An element with msgid 7 and seq_id 2 does not match
            // a probe with msgid 7 and seq_id 3.
            if (message.getSeq_id() != 0) {
                if (message.getMsgid() == msg.getMsgid()
                        && message.getSeq_id() == msg.getSeq_id()) {
                    return new MatchResult<MESSAGE>(true, message);
                }
            } else if (message.getMsgid() == msg.getMsgid()) {
                return new MatchResult<MESSAGE>(true, message);
            }
        }

        // A miss leaves matched null; callers check isEqual before using it.
        return new MatchResult<MESSAGE>(false);
    }

    /**
     * Matches on msgid only and ignores seq_id. A null list or null probe counts as no match.
     */
    private MatchResult<MESSAGE> findSameMsgId(List<MESSAGE> messages, MESSAGE message) {
        if (messages == null || message == null) {
            return new MatchResult<MESSAGE>(false, null);
        }

        for (int i = 0; i < messages.size(); i++) {
            MESSAGE msg = messages.get(i);
            if (msg.getMsgid() == message.getMsgid()) {
                return new MatchResult<MESSAGE>(true, msg);
            }
        }

        return new MatchResult<MESSAGE>(false, null);
    }

    /**
     * Sorts the given list in place and sends the version_id of whichever contact sorts first. A
     * null or empty list gives version 0, which asks the network side for contacts from version 0.
     */
    private ContactParam buildContactParam(List<CONTACT> contacts) {
        ContactParam param = new ContactParam();
        if (contacts == null || contacts.isEmpty()) {
            param.versionId = 0;
        } else {
            sortContacts(contacts);
            param.versionId = contacts.get(0).getVersion_id();
        }

        return param;
    }

    private void sortContacts(List<CONTACT> contacts) {
        if (contacts != null) {
            Collections.sort(contacts, contactSorter);
        }
    }

    /**
     * Copies the input before saving, so changes the caller makes later do not affect the write.
     * The write runs on the computation scheduler, the list is delivered on the main thread, and
     * nothing happens without a subscriber.
     */
    public Observable<List<CONTACT>> saveContacts(@NonNull List<CONTACT> contactsGet) {
        final List<CONTACT> contactsFinal = new ArrayList(contactsGet);

        return Observable.just(contactsFinal).observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> contacts) {
                        persistContacts(contacts);
                    }

                    public void persistContacts(List<CONTACT> contacts) {
                        ChatDbManager.saveContacts((List<ChatContact>) contacts);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the first cached contact with this peer_id, or null. The index loop does not hold
     * the list lock, so concurrent removals can shift entries during the scan.
     */
    public CONTACT getContactByPeerId(int uid) {
        IChatContact contact;
        CONTACT result = null;
        for (int i = 0; i < contacts.size(); i++) {
            contact = contacts.get(i);
            if (contact.getPeer_id() == uid) {
                result = (CONTACT) contact;
                break;
            }
        }
        return result;
    }

    /**
     * Replaces the cached entry only when a contact with the same peer_id is already cached. A
     * contact that is not cached is only written to the database. List exceptions are printed and
     * do not stop the database write.
     */
    public void updateContact(CONTACT contact) {
        try {
            CONTACT oldContact = getContactByPeerId(contact.getPeer_id());
            int indexOf = contacts.indexOf(oldContact);
            // With no cached match, indexOf(null) returns -1 because the cache holds no null
            // entries, so the set is skipped.
            if (indexOf >= 0 && indexOf < contacts.size()) {
                contacts.set(indexOf, contact);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        ChatDbManager.insertOrReplaceContact((ChatContact) contact);
    }

    /**
     * Resets hasMore and failCount, then re-subscribes to the same single-pass observable each
     * time it completes. Each pass re-reads the database and sends a fresh version to the network.
     * The loop stops after the first pass that ends with hasMore false.
     */
    protected Observable<List<CONTACT>> loadContacts(@NonNull final Func1<ContactParam, Observable<List<CONTACT>>> netGetContactsFunc,
                                                     final Action1<List<CONTACT>> contactsAction) {
        hasMore = true;
        failCount = 0;
        return loadContactsOnce(netGetContactsFunc, contactsAction).repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Void> observable) {
                return repeatWhenSignal(observable);
            }

            public Observable<?> repeatWhenSignal(Observable<? extends Void> observable) {
                return observable.takeWhile(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return shouldRepeat(aVoid);
                    }

                    // takeWhile completes the repeat signal at the first false, and repeatWhen
                    // then completes the whole stream without running another pass.
                    public Boolean shouldRepeat(Void aVoid) {
                        return hasMore;
                    }
                });
            }
        });
    }

    /**
     * The working lists are created once per call and reused by every repeated pass. Each pass
     * reads all contacts from the database, drops locally deleted ones and shows them, then asks
     * the network for changes since the first contact's version. It merges the returned page into
     * insert, update and delete lists, shows the merged list, and finally applies those lists to
     * the database and the cache.
     */
    protected Observable<List<CONTACT>> loadContactsOnce(@NonNull final Func1<ContactParam, Observable<List<CONTACT>>> netGetContactsFunc,
                                                         final Action1<List<CONTACT>> contactsAction) {
        final List<CONTACT> netContacts = new ArrayList<CONTACT>();
        final List<CONTACT> dbContacts = new ArrayList<CONTACT>();
        final List<ChatContact> contactsUpdate = new ArrayList<ChatContact>();
        final List<ChatContact> contactInsert = new ArrayList<ChatContact>();
        final List<ChatContact> contactDelete = new ArrayList<ChatContact>();

        return Observable.just("").observeOn(Schedulers.computation()).map(new Func1<String, List<ChatContact>>() {
            @Override
            public List<ChatContact> call(String s) {
                return queryContacts(s);
            }

            // Resets the pass's working lists; contactDelete is cleared inside mergeContacts
            // instead.
            public List<ChatContact> queryContacts(String s) {
                netContacts.clear();
                contactInsert.clear();
                contactsUpdate.clear();
                dbContacts.clear();
                return ChatDbManager.loadAllContacts();
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<ChatContact>>() {
            @Override
            public void call(List<ChatContact> contactEntities) {
                filterAndSortContacts(contactEntities);
            }

            // Drops contacts flagged as locally deleted and sorts the rest. The cache is seeded
            // only when it is empty, and a copy goes into dbContacts for merging and display. A
            // null database result skips all of this.
            public void filterAndSortContacts(List<ChatContact> contactEntities) {
                if (contactEntities != null) {
                    // remove the contact which is locally deleted;
                    ChatContact entity;
                    for (Iterator<ChatContact> it = contactEntities.iterator(); it.hasNext(); ) {
                        entity = it.next();
                        if (entity.isLocalDelete()) {
                            it.remove();
                        }
                    }

                    Collections.sort(contactEntities, contactSorter);
                }

                if (contactEntities != null) {
                    if (contacts.isEmpty()) {
                        contacts.addAll((Collection<? extends CONTACT>) contactEntities);
                    }

                    dbContacts.clear();
                    dbContacts.addAll((Collection<? extends CONTACT>) contactEntities);
                }

                if (contactsAction != null && contactEntities != null) {
                    sortContacts(dbContacts);
                    contactsAction.call(dbContacts);
                }
            }
        }).map(new Func1<List<ChatContact>, ContactParam>() {
            @Override
            public ContactParam call(List<ChatContact> contactEntities) {
                return toContactParam(contactEntities);
            }

            // The version sent is that of the contact that sorts first under contactSorter, or 0
            // when the database returned none.
            public ContactParam toContactParam(List<ChatContact> contactEntities) {
                return buildContactParam((List<CONTACT>) (List) contactEntities);
            }
        }).flatMap(netGetContactsFunc).observeOn(Schedulers.computation())
                .map(new Func1<List<CONTACT>, List<CONTACT>>() {
                    @Override
                    public List<CONTACT> call(List<CONTACT> contacts) {
                        return mergeNetContacts(contacts);
                    }

                    public List<CONTACT> mergeNetContacts(List<CONTACT> net) {
                        // if the net contacts is empty, its a normal case, we should load more contacts, until
                        // the server return the empty contacts;
                        // no net data, no merge;
                        List<CONTACT> list;
                        // A non-empty page keeps hasMore true and is merged against dbContacts. A
                        // null or empty page sets hasMore false, increments failCount and returns
                        // null, which skips the display stage and ends the repeat loop after this
                        // pass.
                        if (net != null && !net.isEmpty()) {
                            hasMore = net.isEmpty() ? false : true;
                            // merge net data into memory;
                            netContacts.clear();
                            netContacts.addAll(net);
                            list = mergeContacts(dbContacts, netContacts, contactsUpdate, contactInsert, contactDelete);
                        } else {
                            hasMore = false;
                            failCount++;
                            list = null;
                        }
                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> contacts) {
                        notifyContacts(contacts);
                    }

                    public void notifyContacts(List<CONTACT> contactData) {
                        if (contactData != null && contactsAction != null) {
                            sortContacts(contactData);
                            contactsAction.call(contactData);
                        }
                    }
                }).observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> result) {
                        applyContactChanges(result);
                    }

                    public void applyContactChanges(List<CONTACT> result) {
                        // Database writes run as delete, update, insert. The rows returned by
                        // insertContacts are the ones appended to the cache afterwards.
                        ChatDbManager.deleteContacts(contactDelete);
                        ChatDbManager.updateContacts(contactsUpdate);
                        List<ChatContact> contacts = ChatDbManager.insertContacts(contactInsert);
                        int i, j;
                        ChatContact chatContactD;
                        CONTACT contact;

                        // Removes every cached contact whose peer_id appears in the delete list,
                        // so the cache follows the database deletes.
                        for (i = 0; i < contactDelete.size(); i++) {
                            chatContactD = contactDelete.get(i);
                            for (j = 0; j < ChatDataManager.this.contacts.size(); j++) {
                                contact = ChatDataManager.this.contacts.get(j);
                                if (contact.getPeer_id() == chatContactD.getPeer_id()) {
                                    ChatDataManager.this.contacts.remove(j);
                                }
                            }
                        }

                        ChatContact chatContactU;
                        // Replaces cached contacts by peer_id with the updated objects, which
                        // already carry their existing row ids from mergeContacts.
                        for (i = 0; i < contactsUpdate.size(); i++) {
                            chatContactU = contactsUpdate.get(i);
                            for (j = 0; j < ChatDataManager.this.contacts.size(); j++) {
                                contact = ChatDataManager.this.contacts.get(j);
                                if (contact.getPeer_id() == chatContactU.getPeer_id()) {
                                    ChatDataManager.this.contacts.set(j, (CONTACT) chatContactU);
                                }
                            }
                        }

                        // Inserted contacts are appended at the end and the cache is not re-sorted
                        // here.
                        ChatDataManager.this.contacts.addAll((Collection<? extends CONTACT>) contacts);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * True only when some contact in the list has the same peer_id, last_msgid, contact_type,
     * last_msg and version_id. A net-deleted probe never counts as the same, so mergeContacts
     * always handles it further. An empty list gives false.
     */
    private boolean isSameContact(@NonNull List<CONTACT> contacts, CONTACT contact) {
        boolean result = false;
        CONTACT c;
        for (int i = 0; i < contacts.size(); i++) {
            c = contacts.get(i);
            if (contact.isNetDelete()) {
                break;
            } else if (c.getPeer_id() == contact.getPeer_id()
                    && c.getLast_msgid() == contact.getLast_msgid()
                    && c.getContact_type() == contact.getContact_type()
                    && TextUtils.equals(c.getLast_msg(), contact.getLast_msg())
                    && c.getVersion_id() == contact.getVersion_id()) {
                result = true;
                break;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * merge netContacts & dbContacts;
     * 1. if contact net == contact db, do nothing;
     * 2. if contact net > contact db, update contact db;
     * 3. if contact not exists in contact db, insert contact db;
     * 4. if contact is deleted on the net or locally, remove it from contact db;
     */
    private List<CONTACT> mergeContacts(@Nullable List<CONTACT> contactsDb, @Nullable List<CONTACT> contactsNet,
                                        @NonNull List<ChatContact> update, @NonNull List<ChatContact> insert, @NonNull List<ChatContact> delete) {
        // The output lists are cleared first, so each merge reports only its own changes.
        update.clear();
        delete.clear();
        insert.clear();

        List<CONTACT> allContacts = null;
        // no net data;
        // remove local delete data;
        if (contactsNet == null) {
            // With no network data, locally deleted contacts are removed from the database list in
            // place and queued for deletion; the trimmed list is returned.
            if (contactsDb == null) {
                allContacts = null;
            } else {
                allContacts = contactsDb;
                for (ListIterator<CONTACT> iterator = contactsDb.listIterator(); iterator.hasNext(); ) {
                    CONTACT contact = iterator.next();
                    if (contact.isLocalDelete()) {
                        iterator.remove();
                        delete.add((ChatContact) contact);
                    }
                }
            }
        }

        // no local data;
        // return net data;
        else if (contactsDb == null || contactsDb.isEmpty()) {
            // With no local data, net-deleted contacts are dropped. All remaining network contacts
            // are queued for insert and returned.
            for (Iterator<CONTACT> iterator = contactsNet.iterator(); iterator.hasNext(); ) {
                CONTACT contact = iterator.next();
                if (contact.isNetDelete()) {
                    iterator.remove();
                }
            }
            insert.addAll((Collection<? extends ChatContact>) contactsNet);
            allContacts = contactsNet;
        } else {
            int index;
            for (int i = 0; i < contactsNet.size(); i++) {
                CONTACT chatContactEntity = contactsNet.get(i);
                // Contacts identical to a stored one are skipped. An unknown peer that is not
                // net-deleted is added and queued for insert. A known peer with a higher
                // version_id replaces the stored entry and is queued for update. For example,
                // stored version 3 and network version 5 for the same peer gives an update, while
                // network version 3 with a different preview gives no change.
                if (isSameContact(contactsDb, chatContactEntity)) {
                    continue;
                } else {
                    CONTACT contactByPeer = findContactInList(chatContactEntity.getPeer_id(), contactsDb);
                    // not contact, insert it;
                    if (contactByPeer == null) {
                        // only add net not deleted contact in the local;
                        if (!chatContactEntity.isNetDelete()) {
                            contactsDb.add(chatContactEntity);
                            insert.add((ChatContact) chatContactEntity);
                        }
                    } else {
                        // contact exists in the local;
                        if (chatContactEntity.getVersion_id() > contactByPeer.getVersion_id()) {
                            index = contactsDb.indexOf(contactByPeer);
                            contactsDb.set(index, chatContactEntity);
                            // The network object takes over the stored row id, so updateContacts
                            // writes to the existing row instead of adding one.
                            chatContactEntity.setId(contactByPeer.getId());
                            update.add((ChatContact) chatContactEntity);
                        }

                        if (chatContactEntity.isNetDelete()) {
                            contactsDb.remove(contactByPeer);
                            delete.add((ChatContact) contactByPeer);
                        }
                    }
                }
            }

            // remove contact which should be deleted;
            // 1. net has deleted the contact;
            // 2. local has deleted the contact;
            CONTACT contact;
            // Final sweep over the merged list. Net-deleted contacts are dropped and queued for
            // deletion, while locally deleted ones are only dropped from the result.
            for (Iterator<CONTACT> iterator = contactsDb.iterator(); iterator.hasNext(); ) {
                contact = iterator.next();
                if (contact.isNetDelete() || contact.isLocalDelete()) {
                    iterator.remove();
                    if (contact.isNetDelete()) {
                        delete.add((ChatContact) contact);
                    }
                }
            }

            // The merged list is re-sorted so the display callback and the next pass see
            // contactSorter order.
            Collections.sort(contactsDb, contactSorter);
            allContacts = contactsDb;
        }

        return allContacts;
    }

    /**
     * Returns the first contact in the list with this peer_id, or null when none matches.
     */
    private CONTACT findContactInList(int peer_id, @NonNull List<CONTACT> contactEntities) {
        IChatContact contact;
        CONTACT result = null;
        for (int i = 0; i < contactEntities.size(); i++) {
            if (peer_id == contactEntities.get(i).getPeer_id()) {
                contact = contactEntities.get(i);
                result = (CONTACT) contact;
                break;
            }
        }
        return result;
    }

    /**
     * Receives the exceptions reported by the pipeline catch blocks before they are rethrown.
     */
    public interface CrashHandler {
        void report(Throwable throwable);
    }
}
