/*
 * Syncs the chat contact list from the network through ChatManager.syncContacts and hands the
 * result to IMChatStatisticsManager on the main thread. startSyncImChatContacts2 throttles calls:
 * within one second of the last start it only re-pushes view data, and while a sync runs (for up
 * to 30 seconds) it sets a flag so that the completion or error handler starts one more.
 * createSyncObservable supplies a loader that requests contacts by the stored version cursor and
 * advances it, capped at 20 loads per sync, plus a callback that stores the contacts. A logout
 * event clears the cursor, counters, flags, running subscription and stored contacts.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import com.ralmevia.chatdata.ChatDbHolder;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactAidEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactResult;
import com.quavatro.cyvozo.business.user.account.ui.view.LogOutState;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * IM数据管理器
 * <p>
 * 从网络同步联系人列表
 */

public class IMChatDataManager {
    private static IMChatDataManager INSTANCE = new IMChatDataManager();
    /**
     * Version cursor sent as version_id. While it is 0, the loader seeds it from the version id
     * that ChatManager passes in, if that id is non-zero.
     */
    private long nextVersionId = 0L;
    /**
     * Number of loads made in the current sync; reset to 0 at the start of each sync.
     */
    private int contactCycles = 0;
    private boolean hasNewRequest = false;
    private boolean isRequesting = false;

    public static IMChatDataManager getInstance() {
        return INSTANCE;
    }

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private IMChatDataManager() {
        // The check keeps the singleton from being registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEventMainThread(LogOutState event) {
        if (event != null && event.isLogOut()) {

            nextVersionId = 0L;
            contactCycles = 0;

           // Clearing unsubscribes any sync still running, so its completion handler neither
           // resets flags nor starts a queued sync.
           if(subscriptions.hasSubscriptions()){
               subscriptions.clear();
           }

            // With the time reset, the next start call passes the one-second check at once.
            lastRequestTime = 0;
            isRequesting = false;
            hasNewRequest = false;
            IMChatStatisticsManager.getInstance().clearContacts();
        }
    }

    private volatile long lastRequestTime = 0L;

    /**
     * 同步联系人列表；1秒内重复调用只刷新界面，请求进行中（30秒内）的调用在结束后再执行
     */
    public synchronized void startSyncImChatContacts2() {
        IKLog.info("IMChatDataManager", "call: startSyncImChatContacts:isRequesting = " + isRequesting + ", hasNewRequest = " + hasNewRequest);
        if (ChatDbHolder.getSession() == null) {
            // db还没初始化,先忽略
            return;
        }
        // For example, a call 400 ms after the last start only pushes view data and sets no flag,
        // so it triggers no later sync.
        if (System.currentTimeMillis() - lastRequestTime < 1000) {
            IMChatStatisticsManager.getInstance().pushViewData2();
            return;
        }

        // A call 5 s after a start that is still running only sets the flag. Once 30 s have
        // passed, the running sync is no longer waited for: a new one starts, and the clear below
        // drops the old one.
        if (isRequesting && System.currentTimeMillis() - lastRequestTime < 30 * 1000) {
            hasNewRequest = true;
            return;
        }

        isRequesting = true;

        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        hasNewRequest = false;
        lastRequestTime = System.currentTimeMillis();

        Subscription subscribe = createSyncObservable()
                .subscribe(o -> {
                }, throwable -> {
                    // The handlers take the same lock as the start method, and Java locks are
                    // reentrant, so the flag check and the queued restart cannot interleave with a
                    // new start call. The flag can only be set at least one second after the
                    // start, so the restart always passes the one-second check.
                    synchronized (IMChatDataManager.this) {
                        IKLog.info("IMChatDataManager", "startSyncImChatContacts() error:isRequesting = " + isRequesting + ", hasNewRequest = " + hasNewRequest);
                        isRequesting = false;
                        if (hasNewRequest) {
                            startSyncImChatContacts2();
                        }
                    }
                }, () -> {
                    synchronized (IMChatDataManager.this) {
                        IKLog.info("IMChatDataManager", "startSyncImChatContacts() complete:isRequesting = " + isRequesting + ", hasNewRequest = " + hasNewRequest);
                        isRequesting = false;
                        if (hasNewRequest) {
                            startSyncImChatContacts2();
                        }
                    }

                });

        // Kept so that the next start or a logout can unsubscribe it.
        subscriptions.add(subscribe);
    }

    private synchronized Observable<?> createSyncObservable() {
        IKLog.info("IMChatDataManager", "startSyncImChatContacts() called:contact_cycles = " + contactCycles + ", next_version_id = " + nextVersionId);
        contactCycles = 0;
        ChatManager<IChatMessage, IChatContact> chatManager = ChatManager.getInstance();
        return chatManager.syncContacts(
                param -> {
                    // Only a load made while the cursor is still 0 takes the library's version id;
                    // later loads keep the cursor taken from responses.
                    if (nextVersionId == 0 && param != null && param.versionId != 0) {
                        nextVersionId = param.versionId;
                    }
                    IKLog.info("IMChatDataManager", "call() called with: param = [" + nextVersionId + ", " + contactCycles + "]");
                    // The current time in milliseconds goes as update_time.
                    return IMChatNetManager.getContactList(getNextVersionId(), System.currentTimeMillis())
                            .map(rsp -> {
                                IKLog.info("IMChatDataManager", "result rsp = [" + rsp + "], contact_cycles = " + contactCycles);
                                List<IChatContact> list;
                                // For example, the 21st load in one sync still makes the request
                                // but returns an empty list, which keeps repeated loading from
                                // running forever.
                                if (contactCycles < 20) {
                                    ++contactCycles;
                                    if (rsp.success && rsp.getData() != null && rsp.getData().chats != null) {
                                        IKLog.info("IMChatDataManager", "result list = [" + rsp.getData().chats.size() + " from net]");
                                        List<IMChatContactAidEntity> chatsContacts = rsp.getData().chats;

                                        // Failed or empty responses leave the cursor unchanged and
                                        // yield an empty list.
                                        nextVersionId = rsp.getData().next_version_id;

                                        list = new ArrayList<>();
                                        for (int i = 0; chatsContacts != null && i < chatsContacts.size(); i++) {
                                            IMChatContactEntity imChatContactEntity = new IMChatContactEntity();
                                            imChatContactEntity.setValue(chatsContacts.get(i));
                                            list.add(imChatContactEntity);
                                        }
                                    } else {
                                        // 防止空指数异常
                                        list = new ArrayList<>();
                                    }
                                } else {
                                    // 防止连续拉取时，死循环
                                    list = new ArrayList<>();
                                }
                                return list;
                            });
                },
                new rx.functions.Action1<List<IChatContact>>() {
                    @Override
                    public void call(List<IChatContact> list) {
                        if (!CollectionUtils.isEmpty(list)) {
                            IKLog.info("IMChatDataManager", "call() called with: list = [" + list.size() + "]，" +
                                    " type="+list.get(0).getContact_type());
                        } else {
                            IKLog.info("IMChatDataManager", "call() called with: list is empty!");
                        }
                        // Copied so that the main-thread task works on its own list.
                        final List<IChatContact> result = new ArrayList<>(list);
                        // the synced contacts replace the kept ones and reach the lists showing them
                        com.quavatro.cyvozo.base.ui.mainthread.MainThreadHelper.runOnMainThread(() -> {
                            IMChatStatisticsManager.getInstance().putContactList2(result);
                            IMChatStatisticsManager.getInstance().pushViewData2();
                        });
                    }
                });
    }

    /**
     * Read by the loader each time it builds a request.
     */
    public long getNextVersionId() {
        return nextVersionId;
    }
}
