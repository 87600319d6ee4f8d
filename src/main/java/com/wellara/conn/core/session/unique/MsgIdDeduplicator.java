/*
 * Remembers the largest maxSize message ids seen so that repeats can be detected; the set is
 * sorted descending, so first() is the largest id and last() the smallest, which is the one
 * evicted.
 */
package com.wellara.conn.core.session.unique;

import android.support.annotation.VisibleForTesting;

import com.wellara.conn.core.util.CoreUtils;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import java.util.Optional;

/**
 * 用于重复筛选
 */
public class MsgIdDeduplicator {

    // 存储最新的消息 id
    @VisibleForTesting
    final SortedSet<Long> ids = new TreeSet<>(Collections.reverseOrder());

    private final int maxSize;

    public MsgIdDeduplicator(int maxSize) {
        CoreUtils.checkState(maxSize > 0);
        this.maxSize = maxSize;
    }

    /**
     * Returns true for an already recorded id. With maxSize 3 and {9,7,5}, 8 gives {9,8,7}; 4 is
     * added and evicted at once, so it returns false and stays unrecorded.
     */
    public synchronized boolean checkAndRecord(long id) {
        boolean contains = ids.contains(id);
        if (!contains) {
            ids.add(id);
            if (ids.size() > maxSize) {
                Long last = ids.last();
                ids.remove(last);
            }
        }
        return contains;
    }

    public synchronized Optional<Long> getFirstId() {
        return ids.isEmpty() ? Optional.<Long>empty() : Optional.of(ids.first());
    }

}
