/*
 * Keeps a queue of emoji entities for each receiving uid and feeds them to the render view one at
 * a time. The attach method registers this dispatcher as the view's callback. Then enqueue stores
 * an entity and notifies the view with its uid, and playNext polls that uid's oldest entity and
 * renders it at the rectangle the supplied provider returns.
 */
package com.quavatro.cyvozo.render;

import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EmojiDispatcher implements EmojiRenderContract.RenderView.RenderCallback {
    /**
     * Keyed by to_uid; a queue is created with a uid's first entity and is dropped only by clear.
     */
    private SparseArray<ConcurrentLinkedQueue<EmojiEntity>> queues = new SparseArray<>();
    private Supplier2<EmojiRenderContract.RectProvider> strategy;
    private EmojiRenderContract.RenderView renderView;

    public EmojiDispatcher(Supplier2<EmojiRenderContract.RectProvider> strategy, EmojiRenderContract.RenderView renderView) {
        this.strategy = strategy;
        this.renderView = renderView;
    }

    public void attach() {
        renderView.setCallback(this);
    }

    public void clear() {
        queues.clear();
    }

    public void enqueue(EmojiEntity entity) {
        ConcurrentLinkedQueue<EmojiEntity> queue;
        int uid = entity.to_uid;
        queue = queues.get(uid);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            queues.put(uid, queue);
        }
        queue.add(entity);
        renderView.onTaskFinished(entity.to_uid);
    }

    @Override
    public void playNext(int uid) {
        ConcurrentLinkedQueue<EmojiEntity> queue = queues.get(uid);
        if (queue != null && queue.size() > 0) {
            EmojiRenderContract.RectProvider renderStrategy = strategy.get();
            // If no provider is available, the entity stays queued for a later playNext.
            if (renderStrategy != null) {
                renderView.render(renderStrategy.getPosition(uid), queue.poll());
            }
        }
    }
}
