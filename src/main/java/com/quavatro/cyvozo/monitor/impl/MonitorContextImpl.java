/*
 * Holds the bound Context and a monitor directory path, and derives app directories from the
 * Context. bindContext must run before getDataDir or getExternalCacheDir, which dereference the
 * Context directly. Both fall back to MonitorConstants' default data path when no existing parent
 * directory is found.
 */
package com.quavatro.cyvozo.monitor.impl;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.monitor.api.MonitorContext;
import com.quavatro.cyvozo.monitor.model.MonitorConstants;

import java.io.File;

public class MonitorContextImpl implements MonitorContext {

    private Context mContext;
    private String mMonitorPath;

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void bindContext(Context context) {
        // Null is rejected so later calls can use mContext. A second call replaces the earlier
        // Context.
        if (context == null) {
            throw new IllegalArgumentException("Context is null?");
        }
        mContext = context;
    }

    @Override
    public String getMonitorPath() {
        return mMonitorPath;
    }

    @Override
    public void setMonitorPath(String path) {
        // A null or empty path is ignored and the previous value kept. Otherwise the path is
        // stored whether or not mkdirs succeeds.
        if (!TextUtils.isEmpty(path)) {
            File mFolder = new File(path);
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            mMonitorPath = path;
        }
    }

    /**
     * 获取应用手机内存/data目录
     */
    @Override
    public String getDataDir(){
        String dataPath = null;
        File dataFile = mContext.getFilesDir();
        if(dataFile != null){
            // Takes the parent of the files directory, so <app dir>/files becomes <app dir>.
            File parentFile = dataFile.getParentFile();
            if(parentFile != null && parentFile.exists()){
                dataPath = parentFile.getAbsolutePath();

            }
        }

        if(TextUtils.isEmpty(dataPath)) {
            dataPath = MonitorConstants.getDefaultDataPath();
        }

        return dataPath;
    }

    /**
     * 获取应用sdcard内存/Android/data/目录
     */
    @Override
    public String getExternalCacheDir(){
        String sdPath = null;
        File sdFile = mContext.getExternalCacheDir();
        if(sdFile != null){
            // Same rule for the external cache directory. If getExternalCacheDir returns null, the
            // default data path is returned instead.
            File parentFile = sdFile.getParentFile();
            if(parentFile != null && parentFile.exists()){
                sdPath = parentFile.getAbsolutePath();
            }
        }

        if(TextUtils.isEmpty(sdPath)){
            sdPath = MonitorConstants.getDefaultDataPath();
        }

        return sdPath;
    }
}
