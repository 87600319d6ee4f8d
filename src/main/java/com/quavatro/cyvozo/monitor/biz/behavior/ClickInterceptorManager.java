/*
 * Routes view clicks and list-item clicks. Each click is first recorded against the current page's
 * behavior record, then offered to the interceptors in order until one returns true. The
 * after-click hooks pass the view to AutoClickInterceptor for window manager tracking.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;
import com.quavatro.cyvozo.monitor.model.behavior.ClickModel;
import com.quavatro.cyvozo.monitor.model.behavior.PageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClickInterceptorManager {

    private List<ClickInterceptor> clickInterceptors;
    private AutoClickInterceptor autoClickInterceptor;

    public ClickInterceptorManager() {
        // A CopyOnWriteArrayList lets the click loops iterate over a snapshot even if the list
        // changes during dispatch.
        clickInterceptors = new CopyOnWriteArrayList<>();
        autoClickInterceptor = new AutoClickInterceptor();
    }

    /**
     * The click is recorded before any interceptor runs, so it is logged even when an interceptor
     * consumes it and this returns true.
     */
    public boolean handleOnClick(View v) {
        this.dispatchTrackAgent(v);
        for (ClickInterceptor ci : this.clickInterceptors) {
            if (ci.onClick(v)) {
                return true;
            }
        }

        return false;
    }

    public void handleOnClickAfter(View v) {
        autoClickInterceptor.trackWindowManagerView(v);
    }

    /**
     * Follows the same flow as handleOnClick, but records the item view rather than the adapter
     * view.
     */
    public boolean handleOnItemClick(AdapterView<?> parent, View view, int position, long id, String extraFlag) {
        this.dispatchTrackAgent(view);
        for (ClickInterceptor ci : this.clickInterceptors) {
            if (ci.onItemClick(parent, view, position, id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a ClickModel with both xpaths to the current record, but only when the view's context
     * is an Activity whose simple class name equals the record's page name. For example, a click
     * inside MainActivity is kept while the current page is named MainActivity, and it is dropped
     * while a page named after a View tag is current.
     */
    private void dispatchTrackAgent(View view) {
        if (view != null) {
            String xPathFull = XPathFinder.getXpathFull(view);
            String xPathSimple = XPathFinder.getXpath(view);
            BehaviorModel behaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
            if (behaviorModel != null) {
                PageModel curPage = behaviorModel.pageModel;
                if (curPage != null && view.getContext() instanceof Activity && view.getContext().getClass().getSimpleName().equals(curPage.pageName)) {
                    ArrayList<ClickModel> clickModels = behaviorModel.clickModels;
                    // The list is created on the first click, and the assignment further down
                    // stores it back on the record.
                    if (clickModels == null) {
                        clickModels = new ArrayList<>();
                    }

                    ClickModel clickModel = new ClickModel();
                    clickModel.clickTime = System.currentTimeMillis();
                    clickModel.fullPath = xPathFull;
                    clickModel.simplePath = xPathSimple;
                    clickModels.add(clickModel);
                    behaviorModel.clickModels = clickModels;
                }
            }
        }
    }

    public void handleOnItemClickAfter(AdapterView<?> parent, View view, int position, long id) {
        this.autoClickInterceptor.trackWindowManagerView(view);
    }
}
