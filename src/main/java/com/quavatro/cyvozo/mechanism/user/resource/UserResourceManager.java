/*
 * Gives the app one shared entry point for user-related resources: rank level entries,
 * verification entries and rank icons, each lookup passed straight to its own helper created along
 * with the instance. preload() queues store loading on the IO executor and returns at once, so the
 * stores are filled off the caller's thread while the getters stay usable.
 */
package com.quavatro.cyvozo.mechanism.user.resource;

import android.support.annotation.Nullable;

import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelResolver;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelStore;
import com.quavatro.cyvozo.mechanism.user.resource.verification.VerifiedModel;
import com.quavatro.cyvozo.mechanism.user.resource.verification.VerifiedModelStore;

public final class UserResourceManager {
    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance.
     */
    private static final UserResourceManager instance = new UserResourceManager();
    private final RankLevelStore rankLevelStore;
    private final VerifiedModelStore verifiedModelStore;
    private final RankLevelResolver rankLevelResolver;

    private UserResourceManager() {
        this.rankLevelStore = new RankLevelStore();
        this.verifiedModelStore = new VerifiedModelStore();
        this.rankLevelResolver = new RankLevelResolver();
    }

    public static UserResourceManager getInstance() {
        return instance;
    }

    public void preload() {
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                // Runs inside the queued task, so it checks the executor's thread, not the thread
                // that called preload().
                ConcurrentUtils.checkWorkerThread();
                rankLevelStore.refresh();
                verifiedModelStore.ensureLoaded();
            }
        });
    }

    @Nullable
    public RankLevelModel getRankLevel(int level) {
        return rankLevelStore.getRankLevel(level);
    }

    @Nullable
    public VerifiedModel getVerifiedModel(int verifiedType) {
        return verifiedModelStore.getVerifiedModel(verifiedType);
    }

    public int getRankIconRes(int level) {
        return rankLevelResolver.getIconRes(level);
    }
}
