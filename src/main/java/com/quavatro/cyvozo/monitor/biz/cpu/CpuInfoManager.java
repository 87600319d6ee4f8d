/*
 * Buffers CPU samples for the current page in an eagerly created process-wide singleton;
 * CpuTrackTask adds samples, clears them when the page changes and reads the count.
 */
package com.quavatro.cyvozo.monitor.biz.cpu;

import com.quavatro.cyvozo.monitor.model.cpu.CpuModel;

import java.util.ArrayList;

/**
 * CPU信息管理
 */
public class CpuInfoManager {

    private static final CpuInfoManager sInstance = new CpuInfoManager();

    private ArrayList<CpuModel> mCpuModels;

    public static CpuInfoManager getInstance() {
        return sInstance;
    }

    private CpuInfoManager() {
        mCpuModels = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, and reads it without the lock that guards add and clear.
     */
    public ArrayList<CpuModel> getCpuModels() {
        return mCpuModels;
    }

    public synchronized void addCpuModel(CpuModel cpuModel) {
        if (mCpuModels != null && cpuModel != null) {
            mCpuModels.add(cpuModel);
        }
    }

    public synchronized void clearCpuModels() {
        if (mCpuModels != null) {
            mCpuModels.clear();
        }
    }

    public void uploadCpuInfo() {
    }
}
