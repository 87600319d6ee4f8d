package com.quavatro.cyvozo.business.imchat.follow;

import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.business.imchat.IMChatContract.ChatRequestApi;
import com.quavatro.cyvozo.business.imchat.IMChatContract.ContactListView;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.netapi.ChatNetApiImpl;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The listener registered in the constructor stays attached until unregister() is called, so the
 * owner must call unregister() to detach it.
 */
public class IMChatListPresenter {  //控制会话列表页面


    private ContactListView view;

    private ChatRequestApi netApi;
    private CompositeSubscription subscriptions;


    public IMChatListPresenter(IMChatListView mChatListView) {

        view = mChatListView;

        netApi = new ChatNetApiImpl();
        subscriptions = new CompositeSubscription();
        // Registration happens at construction, so the view can receive data as soon as the
        // presenter exists.
        register();

    }

    public void register() {
        IMChatStatisticsManager.getInstance().addListener(statisticsListener);
    }


    public void clearCache() {
        IMChatDataManager.getInstance().startSyncImChatContacts2();
    }
    //用于增加取消引用
    public void addSubscription(Subscription subscription) {

        subscriptions.add(subscription);

    }

    /**
     * 重新读取数据
     */
    public void reload() {
        // Reloading is only a contact resync; the list is redrawn later through
        // statisticsListener, not here.
        clearCache();
    }


    public void unregister() {
        IMChatStatisticsManager.getInstance().removeListener(statisticsListener);
        // clear() unsubscribes the current requests but keeps the composite usable, so later add()
        // calls still work.
        subscriptions.clear();
    }

    /**
     * Only GENERAL entries redraw the list. If GENERAL appears more than once in one notification,
     * setData runs once per occurrence.
     */
    private Action1 statisticsListener = new Action1<List<IMChatStatisticsManager.ChatContactType>>() {
        @Override
        public void call(List<IMChatStatisticsManager.ChatContactType> chatContactTypes) {
            IKLog.debug("IMChatListPresenter", "call: chatContactTypes.size():" + chatContactTypes.size());
            for (IMChatStatisticsManager.ChatContactType chatContactType : chatContactTypes) {
                if (chatContactType == IMChatStatisticsManager.ChatContactType.GENERAL && view != null) {

                    view.setData(IMChatStatisticsManager.getInstance().getGeneralContacts());
                }
            }
        }
    };


    public void deleteContact(final IChatContact contact) {  //删除Item和删除消息

        // A null contact is ignored, and no request is made.
        if (contact == null) {
            return;
        }

        // On any response, local messages for that peer are cleared and view.addContact is called.
        // The response body is not inspected.
        Subscription subscribe = netApi.requestUserInfo(contact.getPeer_id())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BeanResponse<BaseModel>>() {
                    @Override
                    public void call(BeanResponse<BaseModel> baseModelRspInkeDefault) {
                        handleUserInfo(baseModelRspInkeDefault);
                    }

                    public void handleUserInfo(BeanResponse<BaseModel> baseModelRspInkeDefault) {

                        ChatManager.getInstance().clearPeerMessages(contact.getPeer_id());
                        view.addContact(contact);
                    }
                });
        subscriptions.add(subscribe);
    }


    /**
     * The local update runs first and removes the row straight away. The server request that
     * follows does not restore the row if it fails.
     */
    public void clearUnread(final IChatContact contact, final int position) {
        List<IChatContact> contacts = new ArrayList<>();
        contacts.add(contact);
        updateContacts(contacts, position);

        // The unread count is reset on the server with contact type 0.
        Subscription subscribe = netApi.requestRelation(contact.getPeer_id(), 0)
                .subscribe(new DefaultSubscriber("clearContactUnRead"));
        subscriptions.add(subscribe);


    }

    /**
     * Resets unread_count to 0 on the passed contacts in place before saving them. position is
     * captured now, so it must still point at the same row when the save completes.
     */
    public void updateContacts(List<IChatContact> contacts,  final int position) {    //完成保存列表
        for (IChatContact contact : contacts) {
            contact.setUnread_count(0);
        }

        Subscription subscribe = ChatManager.getInstance().saveContacts(contacts)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        view.removeAt(position);
                    }
                });

        subscriptions.add(subscribe);
    }




}
