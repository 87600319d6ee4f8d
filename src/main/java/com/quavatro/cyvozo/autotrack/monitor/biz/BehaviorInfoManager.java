/*
 * Holds one process-wide, ordered list of page behavior records, and relays click notifications to
 * a single registered listener. The newest record in the list counts as the current page. Records
 * are appended at the tail and read from there; saveBehavorLog stamps end and stay time on the
 * current record's page model before passing it to the behavior monitor. Only add and clear lock
 * on the instance; the other members take no lock.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.ClickModel;

import java.util.ArrayList;

public class BehaviorInfoManager
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final BehaviorInfoManager sInstance = new BehaviorInfoManager();
    private ArrayList<BehaviorModel> mBehaviorModels = new ArrayList();
    private BehaviorMonitor.ClickEventListener clickEventListener;

    public static BehaviorInfoManager getInstance()
    {
        return sInstance;
    }

    private BehaviorInfoManager() {
    }

    /**
     * Returns the live list itself, so callers see later additions and can change its contents.
     */
    public ArrayList<BehaviorModel> getBehaviorModels()
    {
        return this.mBehaviorModels;
    }

    /**
     * The last element is the most recently added record; returns null when the list is empty.
     */
    public BehaviorModel getCurBehaviorModel()
    {
        if (this.mBehaviorModels != null) {
            int listSize = this.mBehaviorModels.size();
            if (listSize > 0) {
                return this.mBehaviorModels.get(listSize - 1);
            }
        }
        return null;
    }

    public void setOnClickListener(BehaviorMonitor.ClickEventListener listener)
    {
        this.clickEventListener = listener;
    }

    /**
     * The tag is passed through unchanged; nothing happens when no listener is set.
     */
    public void notifyClickEvent(ClickModel clickModel, int tag) {
        if (this.clickEventListener != null)
            this.clickEventListener.onClickEvent(clickModel, tag);
    }

    public synchronized void addBehaviorModel(BehaviorModel behaviorModel)
    {
        // Null records are dropped without notice.
        if ((this.mBehaviorModels != null) && (behaviorModel != null)) {
            this.mBehaviorModels.add(behaviorModel);
        }
    }

    public synchronized void clearBehaviorModels() {
        if (this.mBehaviorModels != null)
            this.mBehaviorModels.clear();
    }

    /**
     * Stay time is the current time minus the start time already on the page model: start 1000 and
     * now 4500 give 3500 ms. The record is still sent when it has no page model, and any exception
     * is printed and swallowed.
     */
    public void saveBehavorLog()
    {
        try {
            if (getCurBehaviorModel() != null) {
                BehaviorModel behaviorModel = getCurBehaviorModel();

                if ((behaviorModel != null) && (behaviorModel.pageModel != null)) {
                    long curtime = System.currentTimeMillis();
                    behaviorModel.pageModel.endTime = curtime;
                    behaviorModel.pageModel.stayTime = (curtime - behaviorModel.pageModel.startTime);

                }
                AutoTrackManager.getInstance().getBehaviorMonitor().notifyPageEvent(behaviorModel);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
