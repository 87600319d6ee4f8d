/*
 * Routes click and item-click events from tracked views. Each click is first logged as a
 * ClickModel on the current behavior record, but only when the view belongs to the page that
 * record describes. The registered interceptors are then asked in list order until one of them
 * claims the event. The after-click hooks hand the view to an AutoClickInterceptor. Interceptors
 * are kept in a copy-on-write list, so each loop walks a snapshot of that list.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.ClickModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClickInterceptorManager
{
    private List<ClickInterceptor> clickInterceptors = new CopyOnWriteArrayList();
    private AutoClickInterceptor autoClickInterceptor = new AutoClickInterceptor();

    /**
     * Returns true as soon as one interceptor consumes the click, and later interceptors are not
     * asked. Logging happens before any interceptor runs, so consumed clicks are recorded too.
     */
    public boolean handleOnClick(View view) {
        dispatchTrackAgent(view);
        boolean flag = false;
        for (ClickInterceptor clickInterceptor : this.clickInterceptors) {
            if (clickInterceptor.onClick(view)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void handleOnClickAfter(View view)
    {
        this.autoClickInterceptor.trackWindowManagerView(view);
    }

    /**
     * Same order as handleOnClick: record the click, then stop at the first interceptor whose
     * onItemClick returns true.
     */
    public boolean handleOnItemClick(AdapterView<?> parent, View view, int position, long id, String refer) {
        dispatchTrackAgent(view);
        boolean flag = false;
        for (ClickInterceptor clickInterceptor : this.clickInterceptors) {
            if (clickInterceptor.onItemClick(parent, view, position, id)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Records a click only when the view's context is an Activity whose class name equals the
     * current record's page name. Clicks from other windows or earlier pages are dropped this way.
     */
    private void dispatchTrackAgent(View view) {
        if (view != null)
        {
            // Both paths are computed before the page check, even for clicks that end up dropped.
            String fullPath = XPathFinder.getXpathFull(view);
            String simplePath = XPathFinder.getXpath(view);
            BehaviorModel behaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
            PageModel pageModel;
            if (behaviorModel != null) {
                pageModel = behaviorModel.pageModel;
                if ((pageModel != null) && ((view.getContext() instanceof Activity)) && 
                		view.getContext().getClass().getName().equals(pageModel.pageName)) {
                    ArrayList<ClickModel> clickModels = behaviorModel.clickModels;
                    // A record with no click list gets a fresh one, which is stored back on the
                    // record below.
                    if (clickModels == null) {
                        clickModels = new ArrayList();
                    }

                    ClickModel clickModel = new ClickModel();
                    clickModel.clickTime = System.currentTimeMillis();
                    clickModel.fullPath = fullPath;
                    clickModel.simplePath = simplePath;
                    clickModel.pageName = pageModel.pageName;
                    clickModels.add(clickModel);
                    behaviorModel.clickModels = clickModels;

                    // Listeners receive tag 1 for clicks logged here.
                    BehaviorInfoManager.getInstance().notifyClickEvent(clickModel, 1);
                }
            }
        }
    }

    public void handleOnItemClickAfter(AdapterView<?> parent, View view, int position, long id)
    {
        this.autoClickInterceptor.trackWindowManagerView(view);
    }
}
