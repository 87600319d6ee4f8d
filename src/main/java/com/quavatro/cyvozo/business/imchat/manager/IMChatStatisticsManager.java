package com.quavatro.cyvozo.business.imchat.manager;

import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.business.imchat.event.ChatMessageEvent2;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 按会话类型保存联系人（普通、打招呼、系统消息），并通知监听者刷新
 */
public class IMChatStatisticsManager {

    /**
     * 未读数类型
     */
    public enum ChatContactType {
        /**
         * 普通会话 未读消息
         */
        GENERAL,
        /**
         * 打招呼 未读消息
         */
        GREET,
        /**
         * 系统消息 未读消息
         */
        SYSTEM
    }

    private static volatile IMChatStatisticsManager instance = null;

    private List<IChatContact> generalContacts = new ArrayList<>();

    private List<IChatContact> greetContacts = new ArrayList<>();

    private IChatContact systemContact;

    private List<rx.functions.Action1<List<ChatContactType>>> listeners = new ArrayList<>();

    public static IMChatStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (IMChatStatisticsManager.class) {
                if (instance == null) {
                    instance = new IMChatStatisticsManager();
                }
            }
        }
        return instance;
    }

    private IMChatStatisticsManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(ChatMessageEvent2 event) {
        if (event != null) {
            IKLog.info("IMChatStatisticsManager", "会话页 IMChatStatisticsManager: type=" + event.type);
            switch (event.type) {
                case 2:
                    pushViewData2();
                    break;
            }
        }
    }

    public void addListener(rx.functions.Action1<List<ChatContactType>> subscription) {
        if (!listeners.contains(subscription)) {
            listeners.add(subscription);
        }
    }

    public void removeListener(rx.functions.Action1<List<ChatContactType>> subscription) {
        if (listeners.contains(subscription)) {
            listeners.remove(subscription);
        }
    }

    public synchronized void pushViewData2() {
        IKLog.info("IMChatStatisticsManager", "pushViewData() called");
        List<ChatContactType> list = new ArrayList<>();
        list.add(ChatContactType.GENERAL);
        list.add(ChatContactType.GREET);
        list.add(ChatContactType.SYSTEM);
        for (rx.functions.Action1<List<ChatContactType>> listener : listeners) {
            listener.call(list);
        }
    }

    public synchronized void putContactList2(List<IChatContact> allcontacts) {
        IKLog.info("IMChatStatisticsManager", "putContactList() called with: allcontacts = [" + allcontacts.size() + "]");
        generalContacts = new ArrayList<>();
        greetContacts = new ArrayList<>();
        systemContact = null;
        for (IChatContact contact : allcontacts) {
            // 会话类型 0 普通会话 1 打招呼会话 100 系统消息
            switch (contact.getContact_type()) {
                case 0:
                    generalContacts.add(toChatContact(contact));
                    break;
                case 1:
                    greetContacts.add(toChatContact(contact));
                    break;
                case 100:
                    systemContact = toChatContact(contact);
                    break;
                default:
                    break;
            }
        }
        ChatRemindManager.getInstance().inputContacts(generalContacts, greetContacts, systemContact);
    }

    private ChatContact toChatContact(IChatContact contact) {
        ChatContact chatContact = new ChatContact(contact.getId(), contact.getPeer_id(), contact.getCreate_time(), contact.getUpdate_time(),
                contact.getLast_msgid(), contact.getLast_msg(),
                contact.getContact_user(), contact.getUnread_count(), contact.getContact_type(), contact.getStatus(),
                contact.getTop_weight(), contact.getLocal_update_time(), contact.getDelete_flag(), contact.getVersion_id(),
                contact.getUnread_gift_count(), contact.getSort_key(), contact.getStick());
        return chatContact;
    }

    /**
     * 获取普通聊天联系人列表
     */
    public List<IChatContact> getGeneralContacts() {
        return new ArrayList<>(generalContacts);
    }

    /**
     * 获取打招呼联系人列表
     */
    public List<IChatContact> getGreetContacts() {
        return new ArrayList<>(greetContacts);
    }

    /**
     * 获取系统消息联系人
     */
    public IChatContact getSystemContact() {
        return systemContact;
    }

    /**
     * 清空联系人
     */
    public void clearContacts() {
        generalContacts.clear();
        greetContacts.clear();
        systemContact = null;
        ChatRemindManager.getInstance().inputContacts(generalContacts, greetContacts, systemContact);
    }
}
