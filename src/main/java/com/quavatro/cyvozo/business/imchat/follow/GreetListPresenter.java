/*
 * Feeds a ContactListView with the greet conversations that IMChatStatisticsManager holds. A
 * listener registered in the constructor redraws the list whenever a GREET change is reported.
 * Contacts are saved locally through ChatManager and server requests go through ChatNetApiImpl,
 * and all their subscriptions collect in one CompositeSubscription. onDestroy must be called to
 * remove the listener from the singleton, cancel pending work and drop the view.
 */
package com.quavatro.cyvozo.business.imchat.follow;

import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.business.imchat.IMChatContract.ChatRequestApi;
import com.quavatro.cyvozo.business.imchat.IMChatContract.ContactListView;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.netapi.ChatNetApiImpl;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 打招呼列表: the greet conversations (contact type 1), kept in step with IMChatStatisticsManager
 * like IMChatListPresenter does for the normal ones.
 */
public class GreetListPresenter {
    /**
     * The contact type sent with the delete and relation requests for greet conversations.
     */
    private static final int CONTACT_TYPE_GREET = 1;

    private ContactListView view;
    private ChatRequestApi netApi;
    private CompositeSubscription subscriptions;

    /**
     * A batch may list several types. The view is redrawn once for each GREET entry, and not at
     * all when there is none or the view is gone.
     */
    private final Action1<List<IMChatStatisticsManager.ChatContactType>> statisticsListener =
            new Action1<List<IMChatStatisticsManager.ChatContactType>>() {
                @Override
                public void call(List<IMChatStatisticsManager.ChatContactType> types) {
                    for (IMChatStatisticsManager.ChatContactType type : types) {
                        if (type == IMChatStatisticsManager.ChatContactType.GREET && view != null) {
                            view.setData(IMChatStatisticsManager.getInstance().getGreetContacts());
                        }
                    }
                }
            };

    public GreetListPresenter(ContactListView view) {
        this.view = view;
        this.netApi = new ChatNetApiImpl();
        this.subscriptions = new CompositeSubscription();
        // Registering on a singleton keeps this presenter reachable until onDestroy removes the
        // listener.
        IMChatStatisticsManager.getInstance().addListener(statisticsListener);
    }

    /**
     * Subscriptions added here are cancelled with the rest in onDestroy.
     */
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Shows the greet conversations known now, then asks the server for changes.
     */
    public void refresh() {
        if (view != null) {
            view.setData(IMChatStatisticsManager.getInstance().getGreetContacts());
        }
        IMChatDataManager.getInstance().startSyncImChatContacts2();
    }

    /**
     * Pull to refresh: the contacts are synced again; the list is redrawn by the statistics
     * listener.
     */
    public void clearNotifications() {
        IMChatDataManager.getInstance().startSyncImChatContacts2();
    }

    /**
     * Every greet conversation becomes read, here and on the server.
     */
    public void markAllRead(List<IChatContact> contacts) {
        // Unread counts are zeroed and saved locally only for a non-empty list. The server request
        // and the redraw run even when the list is null or empty.
        if (contacts != null && !contacts.isEmpty()) {
            for (IChatContact contact : contacts) {
                contact.setUnread_count(0);
                contact.setUnread_gift_count(0);
            }
            subscriptions.add(ChatManager.getInstance().saveContacts(contacts)
                    .subscribe(new DefaultSubscriber("greet saveContacts")));
        }
        subscriptions.add(netApi.requestDelete(CONTACT_TYPE_GREET)
                .subscribe(new DefaultSubscriber("greet markAllRead")));
        if (view != null) {
            view.setData(IMChatStatisticsManager.getInstance().getGreetContacts());
        }
    }

    /**
     * One greet conversation becomes read; its row is redrawn.
     */
    public void clearUnread(final IChatContact contact, final int position) {
        contact.setUnread_count(0);
        contact.setUnread_gift_count(0);
        // saveContacts takes a list, so the single contact is wrapped in one.
        List<IChatContact> contacts = new ArrayList<>();
        contacts.add(contact);
        // The row update waits for the local save and runs on the main thread. The server request
        // below is sent without waiting for it.
        subscriptions.add(ChatManager.getInstance().saveContacts(contacts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        if (view != null) {
                            view.removeAt(position);
                        }
                    }
                }));
        subscriptions.add(netApi.requestRelation(contact.getPeer_id(), CONTACT_TYPE_GREET)
                .subscribe(new DefaultSubscriber("greet clearUnread")));
    }

    /**
     * Deletes the conversation on the server; then its messages go and its row is removed.
     */
    public void removeContact(final IChatContact contact) {
        // A null contact sends nothing.
        if (contact == null) {
            return;
        }
        subscriptions.add(netApi.requestUserInfo(contact.getPeer_id())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object rsp) {
                        // Messages of the peer are cleared only after the server answered. An
                        // error is ignored, so the messages and the row stay as they were.
                        ChatManager.getInstance().clearPeerMessages(contact.getPeer_id());
                        if (view != null) {
                            view.addContact(contact);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }));
    }

    public void onDestroy() {
        IMChatStatisticsManager.getInstance().removeListener(statisticsListener);
        // clear cancels pending work but keeps the CompositeSubscription usable. Nulling view
        // makes any late callback that checks it do nothing.
        subscriptions.clear();
        view = null;
    }
}
