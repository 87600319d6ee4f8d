package com.quavatro.cyvozo.prelive;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * The live the user has created and not yet entered; the home title enters it.
 */
public class CurrentLiveManager {

    private static final CurrentLiveManager INSTANCE = new CurrentLiveManager();

    private LiveModel currentLive;

    public static CurrentLiveManager getInstance() {
        return INSTANCE;
    }

    public LiveModel getCurrentLive() {
        return currentLive;
    }

    public void setCurrentLive(LiveModel liveModel) {
        this.currentLive = liveModel;
    }
}
