/*
 * Keeps a process-wide list of block records in an eagerly created singleton; adding and clearing
 * are synchronized on that instance, and null records are ignored.
 */
package com.quavatro.cyvozo.monitor.biz.block;

import com.quavatro.cyvozo.monitor.model.block.BlockModel;

import java.util.ArrayList;

/**
 * 页面卡顿信息管理
 */
public class BlockInfoManager {

    private static final BlockInfoManager sInstance = new BlockInfoManager();

    private ArrayList<BlockModel> mBlockModels;

    public static BlockInfoManager getInstance() {
        return sInstance;
    }

    private BlockInfoManager() {
        mBlockModels = new ArrayList<>();
    }

    public synchronized void addBlockModel(BlockModel blockModel) {
        if (mBlockModels != null && blockModel != null) {
            mBlockModels.add(blockModel);
        }
    }

    /**
     * Empties the list in place; the instance and its list live for the whole process.
     */
    public synchronized void clearBlockModels() {
        if (mBlockModels != null) {
            mBlockModels.clear();
        }
    }

    public void uploadBlockInfo() {
    }
}
