/*
 * Holds one process-wide, eagerly built list of memory samples. MemoryTrackTask fills and clears
 * it, and MemoryMonitorImpl reads and clears it. Adding and clearing lock on the singleton, and a
 * null model is skipped.
 */
package com.quavatro.cyvozo.monitor.biz.memory;

import com.quavatro.cyvozo.monitor.model.memory.MemoryModel;

import java.util.ArrayList;

public class MemoryInfoManager {

    private ArrayList<MemoryModel> mMemoryModels;

    private static final MemoryInfoManager sInstance = new MemoryInfoManager();

    public static MemoryInfoManager getInstance(){
        return sInstance;
    }

    private MemoryInfoManager(){
        mMemoryModels = new ArrayList<>();
    }

    /**
     * Returns the same list instance, not a copy, and does not take the lock that add and clear
     * use.
     */
    public ArrayList<MemoryModel> getMemoryModels(){
        return mMemoryModels;
    }

    public synchronized void addMemoryModel(MemoryModel model){
        if(mMemoryModels != null && model != null){
            mMemoryModels.add(model);
        }
    }

    public synchronized void clearMemoryModels(){
        if(mMemoryModels != null){
            mMemoryModels.clear();
        }
    }
}
