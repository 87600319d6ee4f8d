/*
 * Buffers polled feed items in a lazily created singleton backed by an unbounded
 * LinkedBlockingQueue. offer and offerAll append items in arrival order and skip nulls. drainBatch
 * removes up to ten of the oldest items and returns them reversed, and poll removes one.
 * HomeFeedLoader fills the queue after each non-empty poll and clears it on reset or a new first
 * load.
 */
package com.quavatro.cyvozo.business.main.home.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;

/**
 * "推新"新消息存储
 */

public class HomeFeedQueue {

    private static HomeFeedQueue instance;

    public static HomeFeedQueue getInstance() {
        if (instance == null) {
            synchronized (HomeFeedQueue.class) {
                if (instance == null) {
                    instance = new HomeFeedQueue();
                }
            }
        }
        return instance;
    }

    private LinkedBlockingQueue<RecyclerItemModel> queue = new LinkedBlockingQueue<>();

    public boolean offer(RecyclerItemModel InkeHolderModel) {
        boolean result = false;
        // LinkedBlockingQueue.offer throws NullPointerException on null, so a null is only logged
        // and false is returned.
        if (InkeHolderModel == null) {
            Logger.info("current inKeHolderModel is null");
        } else {
            // The queue has no capacity bound, so this returns true for any non-null item.
            result = queue.offer(InkeHolderModel);
        }
        return result;
    }

    public void offerAll(ArrayList<RecyclerItemModel> InkeHolderModels) {
        if (CollectionUtils.isEmpty(InkeHolderModels)) {
            Logger.debug("current inKeHolderModels is null");
        } else {
            for (RecyclerItemModel inkeHolderModel: InkeHolderModels) {
                offer(inkeHolderModel);
            }
        }
    }

    public ArrayList<RecyclerItemModel> drainBatch() {
        ArrayList<RecyclerItemModel> takeDatas = new ArrayList<>();
        // drainTo takes at most 10 items from the head, oldest first; with 12 queued items A to L
        // it takes A to J and leaves K and L.
        queue.drainTo(takeDatas, 10);
        if (!CollectionUtils.isEmpty(takeDatas)) {
            // Reversed so the most recently queued of the taken items comes first, e.g. A to J is
            // returned as J to A.
            Collections.reverse(takeDatas);
        }
        return takeDatas;
    }

    public RecyclerItemModel poll() {
        // Returns null when the queue is empty.
        return queue.poll();
    }

    public void clear() {
        queue.clear();
    }
}
