/*
 * Keeps one FIFO queue of emoji effects per recipient uid and feeds them to a renderer one at a
 * time. enqueue appends the entity under its to_uid and asks the renderer for that uid. When the
 * renderer calls onTaskFinished, the head of that uid's queue is polled and shown at the rect the
 * strategy gives for the uid. attach registers this object as the renderer's callback, and detach
 * clears the queues and drops the renderer and strategy.
 */
package com.quavatro.cyvozo.render;

import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EmojiQueue implements EmojiRenderContract.EmojiRenderer.RenderCallback {
    private EmojiRenderContract.EmojiRenderer  renderView;
    private Supplier2<EmojiRenderContract.RenderStrategy> strategyRef;
    /**
     * Queues keyed by to_uid; a queue is created for a uid's first entity and stays, possibly
     * empty, until detach.
     */
    private android.util.SparseArray<ConcurrentLinkedQueue<EmojiEntity>> queuesByUid = new SparseArray<ConcurrentLinkedQueue<EmojiEntity>>();

    public EmojiQueue(Supplier2<EmojiRenderContract.RenderStrategy> mStrategy,EmojiRenderContract.EmojiRenderer mRenderView){
        strategyRef = mStrategy;
        renderView = mRenderView;
    }

    public void attach() {
        if (renderView != null) {
            renderView.setRenderCallback(this);
        }
    }

    /**
     * After detach, enqueue still stores entities but no longer requests rendering, and
     * onTaskFinished returns at once.
     */
    public void detach() {
        queuesByUid.clear();
        if (renderView != null) {
            renderView.setRenderCallback(null);
        }
        renderView = null;
        strategyRef = null;
    }

    public void enqueue(EmojiEntity entity) {
        if (entity == null) return;

        int toUid = entity.to_uid;
        ConcurrentLinkedQueue<EmojiEntity> list = queuesByUid.get(toUid);
        if (list == null) {
            list = new ConcurrentLinkedQueue<EmojiEntity>();
            queuesByUid.put(toUid, list);
        }
        list.add(entity);

        if (renderView != null) {
            renderView.requestNext(entity.to_uid);
        }
    }

    @Override
    public void onTaskFinished(int toUid) {
        ConcurrentLinkedQueue<EmojiEntity> list = queuesByUid.get(toUid);

        // Nothing is shown when the uid has no queued entity, or after detach.
        if (list == null || list.isEmpty() || strategyRef == null) {
            return;
        }

        // The strategy is fetched from the supplier each time an effect is shown, not once at
        // construction.
        EmojiRenderContract.RenderStrategy strategy = strategyRef.get();
        if (strategy == null || renderView == null) {
            return;
        }
        // 按用户取对应位置,显示表情
        renderView.show(strategy.getRect(toUid), list.poll());
    }
}
