/*
 * Keeps one process-wide ordered list of page behavior records and treats the last entry as the
 * current page. TrackAutoHelper appends a record each time a page starts. ClickInterceptorManager
 * attaches clicks to the current record. saveBehavorLog stamps the current record's end and
 * publishes it through the behavior monitor. Adding and clearing are synchronized on the
 * singleton.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;

import java.util.ArrayList;

public class BehaviorInfoManager {

    private static final BehaviorInfoManager sInstance = new BehaviorInfoManager();

    private ArrayList<BehaviorModel> mBehaviorModels = new ArrayList<>();

    public static BehaviorInfoManager getInstance() {
        return sInstance;
    }

    private BehaviorInfoManager() {

    }

    public ArrayList<BehaviorModel> getBehaviorModels() {
        return mBehaviorModels;
    }

    /**
     * Returns the most recently added record, or null when the list is empty; with three records
     * it returns index 2.
     */
    public BehaviorModel getCurBehaviorModel() {
        if (mBehaviorModels != null) {
            int size = mBehaviorModels.size();
            if (size > 0) {
                return mBehaviorModels.get(size - 1);
            }
        }
        return null;
    }

    public synchronized void addBehaviorModel(BehaviorModel cpuModel) {
        if (mBehaviorModels != null && cpuModel != null) mBehaviorModels.add(cpuModel);
    }

    public synchronized void clearBehaviorModels() {
        if (mBehaviorModels != null) mBehaviorModels.clear();
    }

    /**
     * Stamps end and stay time on the current record, then publishes it. Example: start 1000, now
     * 4500 gives stayTime 3500. Exceptions are passed to
     * ThrowableExtension.printStackTrace and not rethrown.
     */
    public void saveBehavorLog(){
        try {
            if(BehaviorInfoManager.getInstance().getCurBehaviorModel() != null) {
                BehaviorModel behaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
                if (behaviorModel != null && behaviorModel.pageModel != null) {
                    long curtime = System.currentTimeMillis();
                    behaviorModel.pageModel.endTime = curtime;
                    behaviorModel.pageModel.stayTime = curtime - behaviorModel.pageModel.startTime;
                }

                // The record is published even when it has no page model, and in that case no
                // times are stamped.
                MonitorFactory.getBehaviorMonitor().notifyPageEvent(behaviorModel);
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }
}
