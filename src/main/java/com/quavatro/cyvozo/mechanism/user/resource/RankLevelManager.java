/*
 * Process-wide access point for rank-level data: reload hands a refresh of the shared store to the
 * IO executor and returns at once, while getRankLevel reads from that store synchronously on the
 * caller's thread.
 */
package com.quavatro.cyvozo.mechanism.user.resource;

import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelStore;

public final class RankLevelManager {
    private static final RankLevelManager INSTANCE = new RankLevelManager();

    private RankLevelManager() {
    }

    public static RankLevelManager getInstance() {
        return INSTANCE;
    }

    private final RankLevelStore rankLevelStore = new RankLevelStore();

    public void reload() {
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                // The refresh must not run on the main thread; this assertion checks that the
                // executor ran it on a worker.
                ThreadUtils.assertWorkerThread();
                rankLevelStore.refresh();
            }
        });
    }

    @Nullable
    public RankLevelModel getRankLevel(int level) {
        return rankLevelStore.getRankLevel(level);
    }
}
