/*
 * Keeps one chat conversation's messages and its contact list in step across four places: an
 * in-memory cache, the local database reached through ChatDbManager, the block index in
 * ChatMsgBlockManager, and network loads that the caller passes in as RxJava functions. Each load
 * or send method builds a chain that switches between Schedulers.computation() for storage work
 * and the Android main thread for caller callbacks, and it hands lists to the caller through an
 * Action1. cachedMessages holds the open conversation in MessageSorter order, and failedMessages
 * holds sends that ended with status 5. loadFirstMessages empties and refills both, so the
 * history, new-message and send methods work from whatever it last loaded. Contacts use a separate
 * loop: syncContacts repeats loadContacts, which merges each network page with the stored contacts
 * and then writes back the inserts, updates and deletes.
 */
package com.ralmevia.chatdata;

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
import com.ralmevia.chatdata.model.ContactSnapshot;
import com.ralmevia.chatdata.model.ContactSyncParam;
import com.ralmevia.chatdata.model.DeleteParam;
import com.ralmevia.chatdata.model.MessagePage;
import com.ralmevia.chatdata.model.NewMessagesParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * MESSAGE and CONTACT are cast freely to ChatMessage and ChatContact before they reach
 * ChatDbManager, so any type used for them must actually be those entity classes or subclasses of
 * them, or the casts fail at runtime.
 */
public class ChatDataRepository<MESSAGE extends IChatMessage, CONTACT extends IChatContact> {
    /**
     * This handler is shared by the whole process. Every pipeline stage wrapped in try/catch
     * reports through it and then rethrows, so the Observable still terminates with the error. The
     * default handler only prints the stack trace.
     */
    public static ErrorHandler errorHandler = new ErrorHandler() {
        @Override
        public void onError(Throwable throwable) {
            throwable.printStackTrace();
        }
    };
    /**
     * Raw type, created lazily by getInstance. It is volatile so the double-checked locking there
     * publishes a fully built instance to other threads.
     */
    private static volatile ChatDataRepository instance;
    /**
     * Selects which ChatDbManager write is used for each contact: insertOrReplaceContact when
     * true, insertOrUpdateContact when false. In the shown code it starts true and nothing assigns
     * it.
     */
    private boolean updateExisting = true;
    /**
     * Produces the text stored as a contact's last_msg whenever a contact's latest message
     * changes.
     */
    private LastMessageFormatter lastMsgFormatter = new ChatMessageSerializer();
    private MessageSorter messageSorter = new MessageSorter();
    private VersionIdSorter versionIdSorter = new VersionIdSorter();
    /**
     * Read by the repeatWhen predicate in syncContacts and written by loadContacts on a background
     * thread. It is volatile so each repeat decision sees the latest fetch result.
     */
    private volatile boolean hasMoreContacts = false;
    private ContactSorter contactSorter = new ContactSorter();
    /**
     * syncContacts resets this to zero and loadContacts increments it each time a network page
     * comes back null or empty.
     */
    private volatile int emptyFetchCount;
    /**
     * Holds messages whose send ended with status 5, or whose stored copy was loaded as failed.
     * sendMessage looks messages up here before falling back to the database.
     */
    private volatile List<MESSAGE> failedMessages = Collections.synchronizedList(new ArrayList<MESSAGE>());
    /**
     * Holds the messages of the conversation currently open. replaceCache, appendToCache and
     * addToCache re-sort it after every change, so index 0 and the last index are the ends of the
     * MessageSorter order.
     */
    private volatile List<MESSAGE> cachedMessages = Collections.synchronizedList(new ArrayList<MESSAGE>());

    /**
     * Replaces the static handler for all repository instances. The field is not volatile, so the
     * new handler may not be visible to threads that are already running.
     */
    public static void setErrorHandler(ErrorHandler crashImp) {
        errorHandler = crashImp;
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the lock after
     * creation, and the second check inside the lock stops two threads from both creating an
     * instance.
     */
    protected static ChatDataRepository getInstance() {
        if (instance == null) {
            synchronized (ChatDataRepository.class) {
                if (instance == null) {
                    instance = new ChatDataRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Does the same as resetCache, but without the null checks. Both lists are created at field
     * initialisation and are never reassigned in the shown code.
     */
    public void clearMessages() {
        failedMessages.clear();
        cachedMessages.clear();
    }

    /**
     * Subscribes immediately and returns nothing. The contact, the messages and the block data for
     * the peer are removed on the computation scheduler. Any error is printed and swallowed by
     * onErrorResumeNext, so the caller never learns whether the delete succeeded.
     */
    public void deletePeerMessages(final int peer_id) {
        Observable.just(peer_id)
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer peer_id0) {
                        // The contact row goes first, then the messages, then the block index. If
                        // a step throws, the steps after it are skipped and nothing is rolled
                        // back.
                        ChatDbManager.deletePeerContact(peer_id0);
                        ChatDbManager.deletePeerMessages(peer_id0);
                        ChatMsgBlockManager.getInstance().deletePeerBlock(peer_id0);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .onErrorResumeNext(Observable.<Integer>empty())
                .subscribe();
    }

    public void resetCache() {
        if (failedMessages != null) {
            failedMessages.clear();
        }
        if (cachedMessages != null) {
            cachedMessages.clear();
        }
    }

    /**
     * Does nothing for null, so a null result from a load leaves the previous cache contents in
     * place rather than emptying it.
     */
    private void replaceCache(List<MESSAGE> allMessages) {
        if (allMessages != null) {
            cachedMessages.clear();
            cachedMessages.addAll(allMessages);
            sortMessages(cachedMessages);
        }
    }

    /**
     * Adds the messages without checking for duplicates. Callers first filter with excludeExisting
     * when duplicates matter.
     */
    private void appendToCache(List<MESSAGE> allMessages) {
        if (allMessages != null) {
            cachedMessages.addAll(allMessages);
            sortMessages(cachedMessages);
        }
    }

    private void addToCache(MESSAGE message) {
        if (message != null) {
            cachedMessages.add(message);
            sortMessages(cachedMessages);
        }
    }

    /**
     * The returned Observable is cold: nothing is written until someone subscribes. The save runs
     * on the computation scheduler and the unchanged list is then delivered on the main thread.
     */
    public Observable<List<MESSAGE>> saveMessages(final int peer_id, @NonNull List<MESSAGE> messagesGet) {
        // Copies the caller's list so that changes the caller makes after this call do not alter
        // the batch that is written later on the background thread.
        final List<MESSAGE> messagesFinal = new ArrayList<MESSAGE>(messagesGet);
        return Observable.just(messagesFinal)
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        ChatDbManager.saveMessages(peer_id, (List) messages);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No scheduler is applied, so the database lookup runs on whichever thread subscribes. The
     * empty string only serves as a trigger emission for map. The emitted message is null if
     * nothing matches.
     */
    public Observable<ChatMessage> loadMessage(final int peer_id, final long msg_id, final long seq_id) {
        return Observable.just("")
                .map(new Func1<String, ChatMessage>() {
                    @Override
                    public ChatMessage call(String s) {
                        return ChatDbManager.findMessageBySeqId(peer_id, msg_id, seq_id);
                    }
                });
    }

    /**
     * Looks up the stored row that corresponds to the given message and, only if one is found,
     * passes that stored copy on to updateContactLastMessage.
     */
    public void saveMessage(ChatMessage messages) {
        ChatMessage message = ChatDbManager.findMessage(messages);
        if (message != null) {
            updateContactLastMessage(message);
        }
    }

    /**
     * Runs in the background and is fire-and-forget. It removes the given message's row, then
     * recomputes the peer's contact last_msg and last_msgid from whatever message is now the
     * peer's last. Errors are printed and dropped.
     */
    public void updateContactLastMessage(IChatMessage messages) {
        Observable.just(messages)
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<IChatMessage>() {
                    @Override
                    public void call(IChatMessage message) {
                        // Builds a key-only ChatMessage carrying id, peer_id, msgid and seq_id,
                        // which deleteMessage uses to locate the row. The content and other fields
                        // of the passed message are not copied.
                        ChatMessage messageChat = new ChatMessage();
                        messageChat.setId(message.getId());
                        messageChat.setPeer_id(message.getPeer_id());
                        messageChat.setMsgid(message.getMsgid());
                        messageChat.setSeq_id(message.getSeq_id());
                        ChatDbManager.deleteMessage(messageChat);
                        // If the peer has no stored contact, the message is still deleted but no
                        // contact is written.
                        ChatContact contact = ChatDbManager.findContactByPeerId(message.getPeer_id());
                        if (contact != null) {
                            ChatMessage maxMessage = ChatDbManager.getLastMessage(message.getPeer_id());
                            if (maxMessage != null) {
                                String format_msg = lastMsgFormatter.format(maxMessage);
                                contact.setLast_msgid(maxMessage.getMsgid());
                                contact.setLast_msg(format_msg);
                            } else {
                                // When the peer has no messages left, the contact's preview is
                                // reset to an empty string and msgid 0 rather than being kept from
                                // the deleted message.
                                contact.setLast_msg("");
                                contact.setLast_msgid(0L);
                            }
                            if (updateExisting) {
                                ChatDbManager.insertOrReplaceContact(contact);
                            } else {
                                ChatDbManager.insertOrUpdateContact(contact);
                            }
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .onErrorResumeNext(Observable.<IChatMessage>empty())
                .subscribe();
    }

    /**
     * Loads an older page of history. It anchors on the first cached message, tries the local
     * database first, then lets historyMsgFunc fetch more. Only messages not already cached are
     * appended, shown, stored and indexed. msgHistoryAction is called up to twice, once with local
     * rows and once with the filtered network result, and it may be null.
     */
    @NonNull
    protected Observable<List<MESSAGE>> loadHistory(final int peer_id,
            @NonNull final Func1<MessagePage, Observable<List<MESSAGE>>> historyMsgFunc,
            final Action1<List<MESSAGE>> msgHistoryAction) {
        // A one-element array used as a mutable holder that the later lambdas can read. It is set
        // only on the network-request path, so the anchor message is added to the block update
        // only when local history was not used.
        final IChatMessage[] methodLastMsg = new IChatMessage[1];
        return Observable.just(peer_id)
                .observeOn(Schedulers.computation())
                .map(new Func1<Integer, MessagePage>() {
                    @Override
                    public MessagePage call(Integer peer_id) {
                        try {
                            MessagePage page;
                            // With an empty cache there is no anchor, so the else path asks for
                            // history starting from msgid 0 with hasMore true.
                            if (!cachedMessages.isEmpty()) {
                                // Sorts the cache by version only to capture its first element as
                                // the version anchor. The list is then sorted back into
                                // MessageSorter order so that the cache keeps its usual order.
                                sortMessagesByVersion(cachedMessages);
                                MESSAGE last_vid = cachedMessages.get(0);
                                sortMessages(cachedMessages);
                                MESSAGE lastMessage = cachedMessages.get(0);
                                // Local history is only trusted if the block index knows a block
                                // containing the anchor msgid. Otherwise the database is skipped
                                // and a network page is requested.
                                MessageBlock block = ChatMsgBlockManager.getInstance().findBlock(peer_id, lastMessage.getMsgid());
                                if (block != null) {
                                    // The raw List cast only changes the static type. If
                                    // ChatDbManager returns an empty list, the code falls through
                                    // to the request path below.
                                    List<MESSAGE> dbMsg = (List<MESSAGE>) (List) ChatDbManager.getMessageHistory(10, peer_id, lastMessage.getMsgid());
                                    sortMessages(dbMsg);
                                    if (dbMsg != null && !dbMsg.isEmpty()) {
                                        // The local rows go into the cache before the page is
                                        // returned. Any of them that historyMsgFunc later returns
                                        // again are then removed by excludeExisting and are not
                                        // shown twice.
                                        appendToCache(dbMsg);
                                        // hasMore false together with the local rows.
                                        // historyMsgFunc receives this page and decides from
                                        // hasMore whether to make a network call.
                                        return createHistoryParam(false, lastMessage, dbMsg);
                                    }
                                }
                                methodLastMsg[0] = lastMessage;
                                // For example, with anchor msgid 500, version_id 40 and a version
                                // anchor whose version_id is 42, the page holds startMsgId 500,
                                // endMsgId 40 and lastMsgId 42, with hasMore true and no messages.
                                page = createHistoryParamWithVersion(true, lastMessage, null, last_vid);
                                return page;
                            }
                            page = createHistoryParam(true, null, null);
                            return page;
                        } catch (Exception e) {
                            // Reports the exception and rethrows it, so the chain ends with
                            // onError and no later stage runs. Every wrapped stage below follows
                            // the same pattern.
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<MessagePage>() {
                    @Override
                    public void call(MessagePage param) {
                        try {
                            // Only a page that carries local messages reaches the callback here. A
                            // request page has null messages and is passed on silently.
                            if (param != null && msgHistoryAction != null && param.messages != null) {
                                List<MESSAGE> dbMsg = (List<MESSAGE>) (List) param.messages;
                                sortMessages(dbMsg);
                                msgHistoryAction.call(dbMsg);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                })
                .concatMap(historyMsgFunc)
                .observeOn(Schedulers.computation())
                .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> messages) {
                        try {
                            List<MESSAGE> exclude = null;
                            if (messages != null && !messages.isEmpty()) {
                                // excludeExisting removes already-cached messages from the list it
                                // is given and returns that same list, so only unseen messages are
                                // appended and passed downstream.
                                exclude = excludeExisting(cachedMessages, messages);
                                appendToCache(exclude);
                            }
                            // Stays null when historyMsgFunc emits a null or empty list. The next
                            // two stages check for null and skip it.
                            return exclude;
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> excludes) {
                        try {
                            // Sorts the list in place before the callback, so the same sorted list
                            // object also flows on to the storage stage.
                            if (excludes != null && msgHistoryAction != null) {
                                sortMessages(excludes);
                                msgHistoryAction.call(excludes);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            if (messages != null && !messages.isEmpty()) {
                                // The database write comes before the block update, so the index
                                // is only extended once the rows are stored. If the write throws,
                                // the block data is left untouched.
                                ChatDbManager.insertOrUpdateMessages((List) messages, peer_id);
                                List<IChatMessage> blocks = new ArrayList<IChatMessage>();
                                blocks.addAll(messages);
                                // Adds the anchor to the block update so that the fetched page and
                                // the already-cached anchor are passed to the block manager
                                // together.
                                if (methodLastMsg[0] != null) {
                                    blocks.add(methodLastMsg[0]);
                                }
                                ChatMsgBlockManager.getInstance().addMessages(peer_id, blocks);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                });
    }

    /**
     * Same as createHistoryParam, but it also fills lastMsgId from the version anchor. A null
     * anchor gives 0.
     */
    private MessagePage createHistoryParamWithVersion(boolean need_request, @Nullable MESSAGE lastMessage, List<MESSAGE> messages, @Nullable MESSAGE lastVersionId) {
        MessagePage chatMsgHistoryGetParam = createHistoryParam(need_request, lastMessage, messages);
        chatMsgHistoryGetParam.lastMsgId = lastVersionId != null ? lastVersionId.getVersion_id() : 0L;
        return chatMsgHistoryGetParam;
    }

    /**
     * Maps a null anchor to startMsgId 0 and endMsgId 0. endMsgId takes the anchor's version_id,
     * not its msgid.
     */
    @NonNull
    private MessagePage createHistoryParam(boolean need_request, @Nullable MESSAGE lastMessage, List<MESSAGE> messages) {
        MessagePage chatMsgHistoryGetParam = new MessagePage();
        chatMsgHistoryGetParam.hasMore = need_request;
        chatMsgHistoryGetParam.startMsgId = lastMessage != null ? lastMessage.getMsgid() : 0L;
        chatMsgHistoryGetParam.messages = (List<ChatMessage>) (List) messages;
        chatMsgHistoryGetParam.endMsgId = lastMessage != null ? lastMessage.getVersion_id() : 0L;
        return chatMsgHistoryGetParam;
    }

    /**
     * Fetches messages newer than the cache through newMessagesFunc, shows those not yet cached,
     * then appends them to the cache, updates the peer's contact preview from the newest one, and
     * stores and indexes them. Nothing past the display stage happens for a null or empty result.
     */
    protected Observable<List<MESSAGE>> loadNewMessages(@NonNull final NewMessagesParam param,
                                                 @NonNull final Func1<List<MESSAGE>, Observable<List<MESSAGE>>> newMessagesFunc,
                                                 final Action1<List<MESSAGE>> newMessagesAction) {
        // Passes the live synchronized cache list itself, not a copy. newMessagesFunc sees the
        // current cache and can read its ends to build the request.
        return Observable.just(cachedMessages)
                .concatMap(newMessagesFunc)
                .observeOn(Schedulers.computation())
                .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> messages) {
                        try {
                            // Returns null when the fetched list is null or empty. sortMessages
                            // tolerates null, so the callback may then receive null.
                            return excludeExisting(cachedMessages, messages);
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            // Sorting here happens before both the callback and the storage stage,
                            // which relies on this order when it takes the newest message from the
                            // end of the list.
                            sortMessages(messages);
                            if (newMessagesAction != null) {
                                newMessagesAction.call(messages);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                })
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            if (messages != null && !messages.isEmpty()) {
                                // Appending happens only after the callback has run on the main
                                // thread, so the UI receives the new messages before the cache
                                // holds them.
                                appendToCache(messages);
                                // The last element in MessageSorter order becomes the contact's
                                // preview message and supplies its last_msgid.
                                MESSAGE latestMessage = messages.get(messages.size() - 1);
                                long last_VersionId = getLatestContactVersionId();
                                long sort_key = getLatestContactSortKey();
                                // Copies the version_id and sort_key of the currently latest
                                // stored contact onto this contact. If param.chatContact is
                                // non-null, that object is mutated rather than replaced.
                                CONTACT contactEntity = buildContact(latestMessage.getMsgid(), param.peerId, param.contactUser, param.chatContact, latestMessage, last_VersionId, sort_key);
                                if (updateExisting) {
                                    ChatDbManager.insertOrReplaceContact((ChatContact) contactEntity);
                                } else {
                                    ChatDbManager.insertOrUpdateContact((ChatContact) contactEntity);
                                }
                                ChatDbManager.insertOrUpdateMessages((List) messages, param.peerId);
                                List<IChatMessage> blocks = new ArrayList<IChatMessage>();
                                blocks.addAll(messages);
                                // An optional extra message from the caller is sent to the block
                                // index together with the new ones, but it is not written to the
                                // message table here.
                                if (param.extraMessage != null) {
                                    blocks.add(param.extraMessage);
                                }
                                ChatMsgBlockManager.getInstance().addMessages(param.peerId, blocks);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                });
    }

    /**
     * Filters in place: it returns messagesNew itself with every message that matches an old one
     * removed, or null when messagesNew is null or empty. For example, an old list with msgid 10
     * and a new list with msgids 10 and 11 leaves the new list holding only 11.
     */
    protected List<MESSAGE> excludeExisting(List<MESSAGE> messagesOld, List<MESSAGE> messagesNew) {
        List<MESSAGE> exclude = null;
        if (messagesNew != null && !messagesNew.isEmpty()) {
            exclude = messagesNew;
            if (messagesOld != null && !messagesOld.isEmpty()) {
                // A Collections.synchronizedList must be locked by the caller while it is
                // iterated. Holding its lock stops the cache from being changed by another thread
                // during the loop.
                synchronized (messagesOld) {
                    for (MESSAGE oldMsg : messagesOld) {
                        // findEqualMessage searches the new list for each old message, so whether
                        // seq_id counts is decided by the new message's seq_id.
                        MatchResult<MESSAGE> matchResult = findEqualMessage(exclude, oldMsg);
                        if (matchResult.matched) {
                            exclude.remove(matchResult.message);
                        }
                    }
                }
            }
        }
        return exclude;
    }

    /**
     * Resends an existing message. It finds the message among failed messages or in the database,
     * deletes its row, reports the deletion, and sends a fresh copy through sendNewMessage. If the
     * message is not found, callback receives code 4 with null. delCallback is dereferenced
     * without a check when a message is found, and callback when none is found.
     */
    protected Observable<MESSAGE> sendMessage(final DeleteParam param, @NonNull final Func1<MESSAGE,
            Observable<MESSAGE>> sendMessageFunc, final ChatManager.MessageCallback<MESSAGE> callback, final ChatManager.DeleteCallback<MESSAGE> delCallback) {
        if (param == null) {
            return Observable.empty();
        }
        return Observable.just("")
                .observeOn(Schedulers.computation())
                .map(new Func1<String, MESSAGE>() {
                    @Override
                    public MESSAGE call(String s) {
                        // The failed list is checked first. The database lookup by peer, msgid and
                        // seq_id runs only on a miss.
                        MESSAGE result = findCachedMessage(param.peerId, param.msgId, param.seqId);
                        if (result == null) {
                            result = (MESSAGE) ChatDbManager.findMessageBySeqId(param.peerId, param.msgId, param.seqId);
                        }
                        return result;
                    }
                }).concatMap(new Func1<MESSAGE, Observable<MESSAGE>>() {
                    @Override
                    public Observable<MESSAGE> call(MESSAGE resultMsg) {
                        Observable<MESSAGE> result = null;
                        if (resultMsg != null) {
                            // Repackages the found message into the snapshot that sendNewMessage
                            // reads. The peer id travels in kind, the content in avatar and the
                            // message type in status. sendNewMessage maps these back when it
                            // builds the local message.
                            ContactSnapshot messageParam = new ContactSnapshot();
                            messageParam.contact = param.contact;
                            messageParam.name = param.name;
                            messageParam.kind = param.peerId;
                            messageParam.timestamp = param.timestamp;
                            messageParam.avatar = resultMsg.getContent();
                            messageParam.status = resultMsg.getType();
                            // Only the key fields are copied. The object passed to delCallback is
                            // this bare key message, not the full found message.
                            ChatMessage messageChat = new ChatMessage();
                            messageChat.setId(resultMsg.getId());
                            messageChat.setPeer_id(resultMsg.getPeer_id());
                            messageChat.setMsgid(resultMsg.getMsgid());
                            messageChat.setSeq_id(resultMsg.getSeq_id());
                            ChatDbManager.deleteMessage(messageChat);
                            delCallback.onMessageDeleted((MESSAGE) messageChat);
                            // isDbContainMsg is true here, so the first progress callback gets
                            // code 2 and the stored row is written with
                            // insertOrUpdateMessage(true, ...).
                            result = sendNewMessage(true, messageParam, sendMessageFunc, callback);
                        } else {
                            // Emits null instead of completing empty, so the following doOnNext
                            // can report the miss.
                            result = Observable.just((MESSAGE) null);
                        }
                        return result;
                    }
                }).doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE message) {
                        if (message == null) {
                            callback.onMessageResult(null, 4);
                        }
                    }
                });
    }

    /**
     * Only failedMessages is searched, and only an exact match on msgid, seq_id and peer_id
     * counts. It returns the first match, or null.
     */
    private MESSAGE findCachedMessage(int peer_id, long msg_id, long seq_id) {
        MESSAGE message = null;
        if (failedMessages != null && !failedMessages.isEmpty()) {
            for (int i = 0; i < failedMessages.size(); i++) {
                MESSAGE msg = failedMessages.get(i);
                if (msg.getMsgid() == msg_id &&
                        msg.getSeq_id() == seq_id &&
                        msg.getPeer_id() == peer_id) {
                    message = msg;
                    break;
                }
            }
        }
        return message;
    }

    /**
     * Sends a new outgoing message. It builds a local copy anchored on the newest known message,
     * reports it, stores it together with an updated contact, and sends it through
     * sendMessageFunc. The reply then decides between the cache (success) and failedMessages
     * (status 5 or null), and the final contact and message rows are written.
     */
    protected Observable<MESSAGE> sendNewMessage(final boolean isDbContainMsg, final ContactSnapshot param,
                                          @NonNull final Func1<MESSAGE, Observable<MESSAGE>> sendMessageFunc,
                                          final ChatManager.MessageCallback<MESSAGE> callback) {
        if (param == null) {
            return Observable.empty();
        }
        // Holders shared by all stages of one returned Observable. They are created per call, so
        // separate sends do not share them, but subscribing the same Observable twice would.
        final ChatMessage[] messagesLocal = new ChatMessage[1];
        final ChatContact[] contactsLocal = new ChatContact[1];
        return Observable.just("")
                .observeOn(Schedulers.computation())
                .map(new Func1<String, MESSAGE>() {
                    @Override
                    public MESSAGE call(String s) {
                        long last_msg_id = 0L;
                        long lastVesionId = 0;
                        long sort_key = 0;
                        // Takes the last cached message in MessageSorter order as the anchor. Its
                        // msgid, version_id and sort_key become those of the local message.
                        if (!cachedMessages.isEmpty()) {
                            MESSAGE messageLast = cachedMessages.get(cachedMessages.size() - 1);
                            last_msg_id = messageLast.getMsgid();
                            lastVesionId = messageLast.getVersion_id();
                            sort_key = messageLast.getSort_key();
                        } else {
                            // With an empty cache, the peer's last stored message is the anchor.
                            // With no stored messages either, all three values are 0.
                            ChatMessage maxMessage = ChatDbManager.getLastMessage(param.kind);
                            last_msg_id = maxMessage != null ? maxMessage.getMsgid() : 0L;
                            lastVesionId = maxMessage != null ? maxMessage.getVersion_id() : 0;
                            sort_key = maxMessage != null ? maxMessage.getSort_key() : 0;
                        }
                        // The arguments map positionally: timestamp becomes seq_id, kind becomes
                        // peer_id, status becomes type and avatar becomes content. findSenderMatch
                        // in loadFirstMessages later matches on this seq_id.
                        MESSAGE message = buildLocalMessage(last_msg_id, param.timestamp, param.kind,
                                param.status, param.avatar, lastVesionId, sort_key);
                        return message;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE message) {
                        // The local copy is shown before anything is stored: code 2 for a resend,
                        // code 0 for a new message.
                        if (callback != null) {
                            callback.onMessageResult(message, (isDbContainMsg ? 2 : 0));
                        }
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<MESSAGE, MESSAGE>() {
                    @Override
                    public MESSAGE call(MESSAGE message) {
                        // Both helpers query the latest stored contact separately, so two database
                        // reads happen here.
                        long last_VersionId = getLatestContactVersionId();
                        long sort_key = getLatestContactSortKey();
                        CONTACT contactEntity = buildContact(message.getMsgid(), message.getPeer_id(),
                                param.name, param.contact, message, last_VersionId, sort_key);
                        long contact_id = 0;
                        if (updateExisting) {
                            contact_id = ChatDbManager.insertOrReplaceContact((ChatContact) contactEntity);
                        } else {
                            contact_id = ChatDbManager.insertOrUpdateContact((ChatContact) contactEntity);
                        }
                        // Writes the database-assigned id back onto the contact held in
                        // contactsLocal, so the final write in the last stage targets the same
                        // row.
                        contactEntity.setId(contact_id);
                        contactsLocal[0] = (ChatContact) contactEntity;
                        // The returned row id becomes the local message's id, and the fourth stage
                        // later copies it onto the sent reply.
                        long msg_id = ChatDbManager.insertOrUpdateMessage(isDbContainMsg, (ChatMessage) message, param.kind);
                        message.setId(msg_id);
                        messagesLocal[0] = (ChatMessage) message;
                        // The local message is indexed before sending, so a failed send still has
                        // a block entry.
                        ChatMsgBlockManager.getInstance().addMessages(param.kind, Arrays.asList(new IChatMessage[]{message}));
                        return message;
                    }
                })
                .concatMap(sendMessageFunc)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE message) {
                        // Any reply other than null or status 5 counts as sent. The reply object
                        // goes into the cache, the stored local copy's status is set to 0, and
                        // callback receives the reply with code 1.
                        if (message != null && message.getStatus() != 5) {
                            addToCache(message);
                            messagesLocal[0].setStatus(0);
                            if (callback != null) {
                                callback.onMessageResult(message, 1);
                            }
                        } else if (message != null && message.getStatus() == 5) {
                            // The stored local copy, not the reply, is what is kept as failed and
                            // shown. The reply's msg_error is copied onto it so the caller can
                            // display the reason.
                            failedMessages.add((MESSAGE) messagesLocal[0]);
                            messagesLocal[0].setStatus(5);
                            messagesLocal[0].setMsg_error(message.getMsg_error());
                            if (callback != null) {
                                callback.onMessageResult((MESSAGE) messagesLocal[0], 1);
                            }
                        } else {
                            // A null reply is also treated as a failure with status 5, but there
                            // is no error text to copy.
                            failedMessages.add((MESSAGE) messagesLocal[0]);
                            messagesLocal[0].setStatus(5);
                            if (callback != null) {
                                callback.onMessageResult((MESSAGE) messagesLocal[0], 1);
                            }
                        }
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<MESSAGE, MESSAGE>() {
                    @Override
                    public MESSAGE call(MESSAGE message) {
                        // Copies the local row id onto the reply so that updateMessage in the next
                        // stage targets the stored row and not a new one.
                        ChatMessage messageChat = messagesLocal[0];
                        if (messageChat != null && message != null) {
                            message.setId(messageChat.getId());
                        }
                        ChatContact contact = contactsLocal[0];
                        // On success, the contact preview comes from the server reply. Otherwise
                        // it comes from the local copy, so a failed send still appears as the
                        // contact's last message.
                        if (message != null && message.getStatus() != 5) {
                            if (contact != null && message.getStatus() != 5) {
                                contact.setLast_msgid(message.getMsgid());
                                contact.setLast_msg(lastMsgFormatter.format(message));
                                contactsLocal[0] = contact;
                            }
                        } else if (contact != null) {
                            contact.setLast_msgid(messageChat.getMsgid());
                            contact.setLast_msg(lastMsgFormatter.format(messageChat));
                            contactsLocal[0] = contact;
                        }
                        return message;
                    }
                })
                .doOnNext(new Action1<MESSAGE>() {
                    @Override
                    public void call(MESSAGE message) {
                        // The contact is rewritten unconditionally, even when the reply is null.
                        if (updateExisting) {
                            ChatDbManager.insertOrReplaceContact(contactsLocal[0]);
                        } else {
                            ChatDbManager.insertOrUpdateContact(contactsLocal[0]);
                        }
                        // On failure, the stored row gets the local copy with status 5 and any
                        // error text. On success, the reply replaces the row and is indexed again
                        // with its server fields. When the reply is null, the message row is not
                        // updated here.
                        if (message != null && message.getStatus() == 5) {
                            ChatDbManager.updateMessage(messagesLocal[0]);
                        } else if (message != null) {
                            ChatDbManager.updateMessage((ChatMessage) message);
                            ChatMsgBlockManager.getInstance().addMessages(param.kind, Arrays.asList(new IChatMessage[]{message}));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the latest stored contact's version_id, or 0 when there are no contacts.
     */
    private long getLatestContactVersionId() {
        long last_VersionId = 0;
        ChatContact contact = ChatDbManager.getLatestContact();
        if (contact != null) {
            last_VersionId = contact.getVersion_id();
        }
        return last_VersionId;
    }

    /**
     * Returns the latest stored contact's sort_key, or 0 when there are no contacts.
     */
    private long getLatestContactSortKey() {
        long sort_key = 0;
        ChatContact contact = ChatDbManager.getLatestContact();
        if (contact != null) {
            sort_key = contact.getSort_key();
        }
        return sort_key;
    }

    /**
     * Each local message is marked as sent by this side, stamped with the current wall-clock time
     * as create_time, and given status 4 until the send result replaces it.
     */
    private MESSAGE buildLocalMessage(long msg_id, long seq_id, int peerId, int kind, @NonNull String content, long lastVersionId, long sort_key) {
        ChatMessage messageChat = new ChatMessage();
        messageChat.setPeer_id(peerId);
        messageChat.setIs_sender(true);
        messageChat.setContent(content);
        messageChat.setCreate_time(System.currentTimeMillis());
        messageChat.setSeq_id(seq_id);
        messageChat.setStatus(4);
        messageChat.setType(kind);
        messageChat.setMsgid(msg_id);
        messageChat.setVersion_id(lastVersionId);
        messageChat.setSort_key(sort_key);
        return (MESSAGE) messageChat;
    }

    /**
     * Reuses chat_contact when it is given, so the caller's object is changed in place. Otherwise
     * a new contact is created. local_update_time is always set to the current time.
     */
    private CONTACT buildContact(long msg_id, int peer_id, @NonNull String contact_user, ChatContact chat_contact,
                                 @NonNull MESSAGE chatMessage, long last_VersionId, long sort_key) {
        String lastMsgInfo = lastMsgFormatter.format(chatMessage);
        ChatContact contactEntity = chat_contact == null ? new ChatContact() : chat_contact;
        contactEntity.setLast_msgid(msg_id);
        contactEntity.setLast_msg(lastMsgInfo);
        contactEntity.setPeer_id(peer_id);
        contactEntity.setContact_user(contact_user);
        contactEntity.setLocal_update_time(System.currentTimeMillis());
        contactEntity.setVersion_id(last_VersionId);
        contactEntity.setSort_key(sort_key);
        return (CONTACT) contactEntity;
    }

    /**
     * Opens a peer's conversation. It clears both caches, shows stored messages first, loads the
     * stored failed sends, asks netFirstMessagesFunc for the first network page, and reconciles
     * the two. firstMessagesAction may be called several times as better data arrives, and on the
     * last call it may receive null when the network page is null.
     */
    protected Observable<List<MESSAGE>> loadFirstMessages(final int peer_id,
                                                   final Func1<List<MESSAGE>, Observable<List<MESSAGE>>> netFirstMessagesFunc,
                                                   final Action1<List<MESSAGE>> firstMessagesAction, final boolean localDataMain) {
        //渲染数据，从数据里面获取
        failedMessages.clear();
        cachedMessages.clear();
        // Without a database session the chain is not built at all. The caches stay cleared and
        // the caller gets an Observable that completes with nothing.
        if (ChatDbHolder.getSession() == null) {
            return Observable.empty();
        }
        // This list is shared by every stage below and holds the sorted local first page. Later
        // stages mutate it: reconcileFailedMessages and mergeLists remove entries from it.
        final List<MESSAGE> dbMessagesFirst = new ArrayList<MESSAGE>();
        final Observable<List<MESSAGE>> netFirstObservable = Observable.just("")
                .observeOn(Schedulers.computation())
                .map(new Func1<String, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(String s) {
                        try {
                            // The block manager is switched to this peer before any of the block
                            // additions later in this chain.
                            ChatMsgBlockManager.getInstance().switchPeer(peer_id);
                            ChatDbManager.clearContactUnread(peer_id);
                            // Up to a small page of the peer's newest stored messages is loaded,
                            // sorted and kept in dbMessagesFirst. The original list is also
                            // emitted downstream.
                            List<MESSAGE> dbMessages = (List<MESSAGE>) (List) ChatDbManager.getDescMessages(10, peer_id);
                            dbMessagesFirst.clear();
                            if (dbMessages != null) {
                                sortMessages(dbMessages);
                                dbMessagesFirst.addAll(dbMessages);
                            }
                            return dbMessages;
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> dbMessages) {
                        try {
                            // The cache is filled from the stored messages before the network
                            // call, so the history and send methods already have anchors during
                            // the network round-trip.
                            replaceCache(dbMessages);
                            if (firstMessagesAction != null) {
                                sortMessages(dbMessages);
                                // The callback receives dbMessagesFirst, which holds the same
                                // elements as dbMessages. Later stages rely on that shared list
                                // object.
                                firstMessagesAction.call(dbMessagesFirst);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            // Stored failed messages are forced to status 5 and replace
                            // failedMessages. They are then available to sendMessage and to
                            // reconcileFailedMessages below.
                            List<MESSAGE> dbFailedMessages = (List<MESSAGE>) (List) ChatDbManager.getFailedMessages(peer_id);
                            if (dbFailedMessages != null) {
                                for (int i = 0; i < dbFailedMessages.size(); i++) {
                                    dbFailedMessages.get(i).setStatus(5);
                                }
                                failedMessages.clear();
                                failedMessages.addAll(dbFailedMessages);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).flatMap(netFirstMessagesFunc)
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> netMessageFirst) {
                        try {
                            // Unread is cleared a second time only after a non-null network
                            // result, which covers messages that arrived while the page was
                            // loading.
                            if (netMessageFirst != null) {
                                ChatDbManager.clearContactUnread(peer_id);
                            }
                            ChatMsgBlockManager.getInstance().addMessages(peer_id, (List) netMessageFirst);
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> chatMessages) {
                        try {
                            // A null network page falls back to the local page: the cache and the
                            // caller get the stored messages again.
                            if (chatMessages == null) {
                                replaceCache(dbMessagesFirst);
                                if (firstMessagesAction != null) {
                                    sortMessages(dbMessagesFirst);
                                    firstMessagesAction.call(dbMessagesFirst);
                                }
                            }
                            // When nothing was stored locally, the network page is shown directly,
                            // without waiting for the merge below.
                            if (dbMessagesFirst.isEmpty()) {
                                replaceCache(chatMessages);
                                if (firstMessagesAction != null) {
                                    sortMessages(chatMessages);
                                    firstMessagesAction.call(chatMessages);
                                }
                            }
                            return chatMessages;
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(Schedulers.computation())
                .map(new Func1<List<MESSAGE>, List<MESSAGE>>() {
                    @Override
                    public List<MESSAGE> call(List<MESSAGE> netFirstMessages) {
                        try {
                            // Runs before the merge, so a failed local send that the server now
                            // reports as sent disappears from the local page and from the
                            // database.
                            reconcileFailedMessages(failedMessages, dbMessagesFirst, netFirstMessages);
                            if (netFirstMessages == null) {
                                netFirstMessages = null;
                            } else if (dbMessagesFirst.isEmpty()) {
                                // With no local page, the whole network page is inserted as new
                                // rows.
                                ChatDbManager.insertMessages((List) netFirstMessages, peer_id);
                            } else {
                                boolean find = false;
                                sortMessages(dbMessagesFirst);
                                // The last element in MessageSorter order is the local boundary.
                                // Network messages with a larger msgid that are not already stored
                                // are written to the database.
                                long local_last_msgId = dbMessagesFirst.get(dbMessagesFirst.size() - 1).getMsgid();
                                // A boundary msgid of 0 forces the merge, as if a network message
                                // had matched a local one.
                                if (local_last_msgId == 0)
                                    find = true;
                                for (int i = 0; i < netFirstMessages.size(); i++) {
                                    MESSAGE newFirstMsg = netFirstMessages.get(i);
                                    // For example, with boundary 120 and network msgids 118, 121
                                    // and 125, where 118 exists locally: find becomes true, and
                                    // 121 and 125 are written as new rows.
                                    MatchResult<MESSAGE> msgEqualWrap = findByMsgId(dbMessagesFirst, newFirstMsg);
                                    if (msgEqualWrap.matched) {
                                        find = true;
                                    } else if (newFirstMsg.getMsgid() > local_last_msgId) {
                                        ChatDbManager.insertOrUpdateMessage(true, (ChatMessage) newFirstMsg, peer_id);
                                    }
                                }
                                // Merges only if the pages overlap or the caller asked for local
                                // data to take priority. Otherwise the network page alone replaces
                                // the cache, and local messages outside it drop out of view.
                                if (find || localDataMain) {
                                    netFirstMessages = mergeLists(dbMessagesFirst, netFirstMessages);
                                }
                            }
                            return netFirstMessages;
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<MESSAGE>>() {
                    @Override
                    public void call(List<MESSAGE> messages) {
                        try {
                            // Final delivery. replaceCache ignores null, so after a null network
                            // page the cache keeps the local page while the callback receives
                            // null.
                            replaceCache(messages);
                            if (firstMessagesAction != null) {
                                sortMessages(messages);
                                firstMessagesAction.call(messages);
                            }
                        } catch (Exception e) {
                            errorHandler.onError(e);
                            throw e;
                        }
                    }
                });
        return netFirstObservable;
    }

    /**
     * Does nothing for null. The list is sorted in place.
     */
    private void sortMessages(List<MESSAGE> messages) {
        if (messages != null) {
            Collections.sort(messages, messageSorter);
        }
    }

    /**
     * VersionIdSorter gives a different order from MessageSorter. Only loadHistory uses it, and it
     * restores MessageSorter order immediately afterwards.
     */
    private void sortMessagesByVersion(List<MESSAGE> messages) {
        if (messages != null) {
            Collections.sort(messages, versionIdSorter);
        }
    }

    /**
     * For each network message sent by this side that has the same seq_id as a failed message, the
     * failed message is removed from dbMessage and deleted from the database. failMessages itself
     * is left unchanged.
     */
    private void reconcileFailedMessages(@NonNull List<MESSAGE> failMessages, List<MESSAGE> dbMessage, List<MESSAGE> netMessages) {
        if (netMessages != null) {
            Iterator<MESSAGE> iterator = netMessages.iterator();
            while (iterator.hasNext()) {
                MESSAGE msg = iterator.next();
                MatchResult<MESSAGE> msgEqualWrap = findSenderMatch(failMessages, msg);
                if (msgEqualWrap.matched) {
                    int index = -1;
                    // findEqualMessage confirms that dbMessage holds an equal message, but the
                    // removal index comes from indexOf on the failed message object. The removal
                    // therefore depends on that object's equality lookup.
                    MatchResult<MESSAGE> equalResult = findEqualMessage(dbMessage, msgEqualWrap.message);
                    if (equalResult.matched) {
                        index = dbMessage.indexOf(msgEqualWrap.message);
                    }
                    if (index != -1) {
                        dbMessage.remove(index);
                    }
                    // The delete runs on every sender match, whether or not the message was in the
                    // local page.
                    ChatDbManager.deleteMessage((ChatMessage) msgEqualWrap.message);
                }
            }
        }
    }

    /**
     * Matches on seq_id alone, and only if both messages are marked as sent by this side. It
     * returns the first such failed message.
     */
    private MatchResult<MESSAGE> findSenderMatch(@NonNull List<MESSAGE> messages, MESSAGE msg) {
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            if (message.getSeq_id() == msg.getSeq_id() &&
                    message.getIs_sender() && msg.getIs_sender()) {
                return new MatchResult<MESSAGE>(true, message);
            }
        }
        return new MatchResult<MESSAGE>(false, null);
    }

    /**
     * Mutates both lists. Messages in messages1 that are equal to a messages2 entry are removed,
     * and the rest are appended to messages2, which is returned. If messages2 is null or empty,
     * messages1 is returned instead. The result is not re-sorted here.
     */
    private List<MESSAGE> mergeLists(List<MESSAGE> messages1, List<MESSAGE> messages2) {
        if (messages1 != null && !messages1.isEmpty()) {
            if (messages2 != null && !messages2.isEmpty()) {
                for (int i = 0; i < messages2.size(); i++) {
                    MESSAGE msg2 = messages2.get(i);
                    MatchResult<MESSAGE> msgEqualWrap = findEqualMessage(messages1, msg2);
                    if (msgEqualWrap.matched) {
                        messages1.remove(msgEqualWrap.message);
                    }
                }
                messages2.addAll(messages1);
            } else {
                messages2 = messages1;
            }
        }
        return messages2;
    }

    /**
     * Decides the rule per list element. If the element has a nonzero seq_id, both msgid and
     * seq_id must match. If its seq_id is 0, msgid alone is enough. For example, a list entry
     * (msgid 9, seq 0) matches a query (msgid 9, seq 77).
     */
    private MatchResult<MESSAGE> findEqualMessage(List<MESSAGE> messages, MESSAGE msg) {
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            if (message.getSeq_id() != 0) {
                if ((message.getMsgid() == msg.getMsgid()
                        && message.getSeq_id() == msg.getSeq_id())) {
                    return new MatchResult<MESSAGE>(true, message);
                }
            } else {
                if (message.getMsgid() == msg.getMsgid()) {
                    return new MatchResult<MESSAGE>(true, message);
                }
            }
        }
        // The single-argument constructor leaves message null. Callers read message only after
        // checking matched.
        return new MatchResult<MESSAGE>(false);
    }

    /**
     * Matches on msgid alone, ignoring seq_id. A null list or a null message gives no match.
     */
    private MatchResult<MESSAGE> findByMsgId(List<MESSAGE> messages, MESSAGE message) {
        if (messages == null || message == null) {
            return new MatchResult<MESSAGE>(false, null);
        }
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE msg = messages.get(i);
            if ((msg.getMsgid() == message.getMsgid())) {
                return new MatchResult<MESSAGE>(true, msg);
            }
        }
        return new MatchResult<MESSAGE>(false, null);
    }

    /**
     * Sorts the given list in place and takes the first contact's version_id as the sync cursor.
     * Null or empty lists give 0.
     */
    private ContactSyncParam prepareContactParam(List<CONTACT> contacts) {
        ContactSyncParam param = new ContactSyncParam();
        if (contacts != null && !contacts.isEmpty()) {
            sortContacts(contacts);
            param.versionId = contacts.get(0).getVersion_id();
        } else {
            param.versionId = 0L;
        }
        return param;
    }

    private void sortContacts(List<CONTACT> contacts) {
        if (contacts != null) {
            Collections.sort(contacts, contactSorter);
        }
    }

    /**
     * Copies the list, then writes it on the computation scheduler when subscribed. The copy is
     * then delivered on the main thread.
     */
    public Observable<List<CONTACT>> saveContacts(@NonNull List<CONTACT> contactsGet) {
        final List<CONTACT> contactsFinal = new ArrayList<CONTACT>(contactsGet);
        return Observable.just(contactsFinal)
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> contacts) {
                        ChatDbManager.saveContacts((List) contacts);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pages through network contacts by resubscribing loadContacts. Each round re-reads the stored
     * contacts, so the version cursor reflects what the previous round wrote.
     */
    protected Observable<List<CONTACT>> syncContacts(@NonNull final Func1<ContactSyncParam, Observable<List<CONTACT>>> netGetContactsFunc,
                                              final Action1<List<CONTACT>> contactsAction) {
        // Resetting the flag to true matters only for the first decision. Every round sets it
        // again before the repeat check.
        hasMoreContacts = true;
        emptyFetchCount = 0;
        // Repeats the sync while the last fetch returned contacts
        return loadContacts(netGetContactsFunc, contactsAction).repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Void> observable) {
                return observable.takeWhile(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return hasMoreContacts;
                    }
                });
            }
        });
    }

    /**
     * One round of contact sync: read stored contacts, show the ones not locally deleted, fetch
     * from the network using their newest version_id, merge, show the merged list, then apply
     * deletes, updates and inserts. A null or empty network page skips the merge and display.
     */
    protected Observable<List<CONTACT>> loadContacts(@NonNull final Func1<ContactSyncParam, Observable<List<CONTACT>>> netGetContactsFunc,
                                              final Action1<List<CONTACT>> contactsAction) {
        // These lists are created once per call, but repeatWhen resubscribes the same Observable,
        // so every round reuses them. That is why the first stage clears all five.
        final List<CONTACT> netContacts = new ArrayList<CONTACT>();
        final List<CONTACT> dbContacts = new ArrayList<CONTACT>();
        final List<ChatContact> contactsUpdate = new ArrayList<ChatContact>();
        final List<ChatContact> contactInsert = new ArrayList<ChatContact>();
        final List<ChatContact> contactDelete = new ArrayList<ChatContact>();
        return Observable.just("")
                .observeOn(Schedulers.computation())
                .map(new Func1<String, List<ChatContact>>() {
                    @Override
                    public List<ChatContact> call(String s) {
                        netContacts.clear();
                        contactInsert.clear();
                        contactsUpdate.clear();
                        contactDelete.clear();
                        dbContacts.clear();
                        return ChatDbManager.loadAllContacts();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<ChatContact>>() {
                    @Override
                    public void call(List<ChatContact> chatContacts) {
                        if (chatContacts != null) {
                            Iterator<ChatContact> iterator = chatContacts.iterator();
                            while (iterator.hasNext()) {
                                ChatContact entity = iterator.next();
                                // Locally deleted contacts are dropped before display and before
                                // the cursor is computed, so they never affect the version_id sent
                                // to the network.
                                if (entity.isLocalDelete()) {
                                    iterator.remove();
                                }
                            }
                            Collections.sort(chatContacts, contactSorter);
                        }
                        if (chatContacts != null) {
                            dbContacts.clear();
                            dbContacts.addAll((List<CONTACT>) (List) chatContacts);
                        }
                        // The caller sees stored contacts immediately, before the network
                        // responds.
                        if (contactsAction != null && chatContacts != null) {
                            sortContacts(dbContacts);
                            contactsAction.call(dbContacts);
                        }
                    }
                }).map(new Func1<List<ChatContact>, ContactSyncParam>() {
                    @Override
                    public ContactSyncParam call(List<ChatContact> chatContacts) {
                        // The same list is sorted again inside prepareContactParam, and its first
                        // element's version_id becomes the cursor.
                        return prepareContactParam((List<CONTACT>) (List) chatContacts);
                    }
                }).flatMap(netGetContactsFunc)
                .observeOn(Schedulers.computation())
                .map(new Func1<List<CONTACT>, List<CONTACT>>() {
                    @Override
                    public List<CONTACT> call(List<CONTACT> net) {
                        List<CONTACT> merged = null;
                        if (net != null && !net.isEmpty()) {
                            // Any non-empty page sets the flag to true, so syncContacts requests
                            // another round.
                            hasMoreContacts = !net.isEmpty();
                            netContacts.clear();
                            netContacts.addAll(net);
                            merged = mergeContacts(dbContacts, netContacts, contactsUpdate, contactInsert, contactDelete);
                        } else {
                            // An empty or null page ends the repeat loop. merged stays null, so
                            // the display stage skips it and the write stage applies lists that
                            // were cleared at the start of the round.
                            hasMoreContacts = false;
                            emptyFetchCount++;
                        }
                        return merged;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> contactData) {
                        if (contactData != null && contactsAction != null) {
                            sortContacts(contactData);
                            contactsAction.call(contactData);
                        }
                    }
                }).observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<CONTACT>>() {
                    @Override
                    public void call(List<CONTACT> contacts) {
                        // Deletes go first, then updates, then inserts, all using the lists filled
                        // by mergeContacts in this round.
                        ChatDbManager.deleteContacts(contactDelete);
                        ChatDbManager.updateContacts(contactsUpdate);
                        ChatDbManager.insertContacts(contactInsert);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A net-deleted contact never counts as present: the loop breaks on its first pass. Otherwise
     * a contact counts only if peer_id, last_msgid, contact_type, last_msg text and version_id all
     * match. TextUtils.equals treats two null texts as equal.
     */
    private boolean containsContact(@NonNull List<CONTACT> contacts, CONTACT contactEntity) {
        boolean exists = false;
        for (int i = 0; i < contacts.size(); i++) {
            CONTACT contactTemp = contacts.get(i);
            if (contactEntity.isNetDelete()) {
                break;
            }
            if (contactTemp.getPeer_id() == contactEntity.getPeer_id() &&
                    contactTemp.getLast_msgid() == contactEntity.getLast_msgid() &&
                    contactTemp.getContact_type() == contactEntity.getContact_type() &&
                    TextUtils.equals(contactTemp.getLast_msg(), contactEntity.getLast_msg())
                    && contactTemp.getVersion_id() == contactEntity.getVersion_id()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Merges network contacts into the stored list and records the row changes in update, insert
     * and delete. It returns the list to display, which is contactsDb mutated in place, or
     * contactsNet when there were no stored contacts.
     */
    private List<CONTACT> mergeContacts(@Nullable List<CONTACT> contactsDb, @Nullable List<CONTACT> contactsNet, @NonNull List<ChatContact> update, @NonNull List<ChatContact> insert, @NonNull List<ChatContact> delete) {
        update.clear();
        delete.clear();
        insert.clear();
        // With no network data, only locally deleted contacts are removed and queued for deletion.
        if (contactsNet == null) {
            if (contactsDb != null) {
                ListIterator<CONTACT> iterator = contactsDb.listIterator();
                while (iterator.hasNext()) {
                    CONTACT entity = iterator.next();
                    if (entity.isLocalDelete()) {
                        iterator.remove();
                        delete.add((ChatContact) entity);
                    }
                }
            }
        } else {
            if (contactsDb != null && !contactsDb.isEmpty()) {
                for (int i = 0; i < contactsNet.size(); i++) {
                    CONTACT chatContactEntity = contactsNet.get(i);
                    // Exact duplicates are skipped, so unchanged contacts produce no database
                    // write.
                    if (containsContact(contactsDb, chatContactEntity)) {
                        continue;
                    }
                    CONTACT contactByPeer = findContactByPeer(chatContactEntity.getPeer_id(), contactsDb);
                    if (contactByPeer == null) {
                        // A new peer is inserted unless the server marks it deleted, in which case
                        // it is ignored.
                        if (!chatContactEntity.isNetDelete()) {
                            contactsDb.add(chatContactEntity);
                            insert.add((ChatContact) chatContactEntity);
                        }
                    } else {
                        // Only a strictly higher version replaces the stored contact. For example,
                        // stored peer 7 at version 3 and network peer 7 at version 5 gives a
                        // replacement that keeps the stored row id and is queued as an update.
                        if (chatContactEntity.getVersion_id() > contactByPeer.getVersion_id()) {
                            contactsDb.set(contactsDb.indexOf(contactByPeer), chatContactEntity);
                            chatContactEntity.setId(contactByPeer.getId());
                            update.add((ChatContact) chatContactEntity);
                        }
                        if (chatContactEntity.isNetDelete()) {
                            contactsDb.remove(contactByPeer);
                            delete.add((ChatContact) contactByPeer);
                        }
                    }
                }
                // A final sweep removes every deleted contact from the list that is displayed.
                // Only net-deleted ones are queued for database deletion; locally deleted ones are
                // only hidden.
                Iterator<CONTACT> iterator = contactsDb.iterator();
                while (iterator.hasNext()) {
                    CONTACT entity = iterator.next();
                    if (entity.isNetDelete() || entity.isLocalDelete()) {
                        iterator.remove();
                        if (entity.isNetDelete()) {
                            delete.add((ChatContact) entity);
                        }
                    }
                }
                Collections.sort(contactsDb, contactSorter);
            } else {
                // With no stored contacts, net-deleted entries are dropped and all the rest are
                // queued as inserts.
                Iterator<CONTACT> iterator = contactsNet.iterator();
                while (iterator.hasNext()) {
                    CONTACT entity = iterator.next();
                    if (entity.isNetDelete()) {
                        iterator.remove();
                    }
                }
                insert.addAll((List<ChatContact>) (List) contactsNet);
                contactsDb = contactsNet;
            }
        }
        return contactsDb;
    }

    /**
     * Returns the first contact with that peer_id, or null.
     */
    private CONTACT findContactByPeer(int peer_id, @NonNull List<CONTACT> contactEntities) {
        CONTACT result = null;
        for (int i = 0; i < contactEntities.size(); i++) {
            if (peer_id == contactEntities.get(i).getPeer_id()) {
                result = contactEntities.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Receives exceptions caught inside the repository's pipelines, before they are rethrown.
     */
    public interface ErrorHandler {
        void onError(Throwable throwable);
    }

    /**
     * Result of a message lookup. message is set only when matched is true.
     */
    private static class MatchResult<MESSAGE extends IChatMessage> {
        boolean matched;
        MESSAGE message;

        MatchResult(boolean isEqual, MESSAGE msg) {
            matched = isEqual;
            message = msg;
        }

        MatchResult(boolean isEqual) {
            matched = isEqual;
        }
    }
}
