/*
 * Synchronizes the chat contact list from the server by version and passes each converted list to
 * IMChatStatisticsManager. syncContacts starts a sync through ChatFacade.fetchContacts. While one
 * is running, further calls only set resyncPending, and when the run completes or fails one more
 * sync starts. buildSyncObservable supplies the function that requests the contact list for the
 * current versionId and maps each response into IMChatContactEntity items, moving versionId to the
 * server's next_version_id.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import com.ralmevia.chatdata.ChatDbManager;
import com.ralmevia.chatdata.ChatFacade;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactAidEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactResult;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * 通讯录同步的逻辑处理
 * 每次同步最多请求20次
 */
public class IMChatContactSync {
    private static IMChatContactSync instance = new IMChatContactSync();
    /**
     * Last known contact version; 0 means none yet, and then the version reported to fetchContacts
     * is taken.
     */
    private long versionId = 0L;

    public static IMChatContactSync getInstance() {
        return instance;
    }

    public void syncContacts() {
        // No sync happens while the chat database has no DAO session.
        if (ChatDbManager.getDaoSession() != null) {
            if (syncing) {
                resyncPending = true;
            } else {
                resyncPending = false;
                syncing = true;
                buildSyncObservable().subscribe((items) -> {
                }, (error) -> {
                    // Error and completion both clear syncing and rerun once if a call came in
                    // meanwhile; the rerun clears resyncPending again.
                    syncing = false;
                    if (resyncPending) {
                        syncContacts();
                    }
                }, () -> {
                    syncing = false;
                    if (resyncPending) {
                        syncContacts();
                    }
                });
            }
        }
    }

    /**
     * Counts responses converted in the current sync; reset by buildSyncObservable.
     */
    private int requestCount = 0;
    /**
     * Volatile because syncContacts reads these flags and the subscription callbacks write them.
     */
    private volatile boolean resyncPending = false;
    private volatile boolean syncing = false;

    private synchronized Observable<?> buildSyncObservable() {
        requestCount = 0;    // reset the request count
        return ChatFacade.getInstance().fetchContacts((chatVersionRsp) -> {
            if (versionId == 0 && chatVersionRsp != null && chatVersionRsp.versionId != 0) {
                versionId = chatVersionRsp.versionId;
            }
            return IMChatNetManager.getContactList(getVersionId(), System.currentTimeMillis())
                    .map((rsp) -> {
                        List<IChatContact> dataList = null;
                        // At most 20 responses are converted per sync; for example the 21st yields
                        // an empty list and leaves versionId unchanged.
                        if (requestCount < 20) {
                            requestCount++;

                            if (rsp.success && rsp.getData() != null && rsp.getData().chats != null) {
                                List<IMChatContactAidEntity> imChatContactAidEntityList = rsp.getData().chats;
                                // The next getContactList call passes this new version.
                                versionId = rsp.getData().next_version_id;

                                dataList = new ArrayList<IChatContact>();
                                for (int i = 0; imChatContactAidEntityList != null && i < imChatContactAidEntityList.size(); i++) {
                                    IMChatContactEntity imChatContactEntity = new IMChatContactEntity();
                                    imChatContactEntity.setValue(imChatContactAidEntityList.get(i));
                                    dataList.add(imChatContactEntity);
                                }
                            } else {
                                // An unsuccessful response or missing data gives an empty list,
                                // not null.
                                dataList = new ArrayList<IChatContact>();
                            }
                        } else {
                            dataList = new ArrayList<IChatContact>();
                        }
                        return dataList;
                    });
        }, new Action1<List<IChatContact>>() {
            @Override
            public void call(List<IChatContact> dataList) {
                if (!CollectionUtils.isEmpty(dataList)) {
                }
                // Every list, including an empty one, is passed to the statistics manager.
                IMChatStatisticsManager.getInstance().updateContacts(dataList);
            }
        });

    }

    public long getVersionId() {
        return versionId;
    }

}
