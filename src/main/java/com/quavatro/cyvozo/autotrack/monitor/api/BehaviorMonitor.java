package com.quavatro.cyvozo.autotrack.monitor.api;

import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.ClickModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;

/**
 * Watches what the user does: pages opened and closed, clicks, the app going to the background.
 */
public interface BehaviorMonitor {

    interface BehaviorListener {
        void onBehaviorChange(BehaviorModel behaviorModel);
    }

    interface PageOpenListener {
        void onPageOpenEvent(PageModel currentPage, PageModel fromPage);
    }

    interface PageCloseListener {
        void onPageCloseEvent(PageModel currentPage);
    }

    interface ClickEventListener {
        void onClickEvent(ClickModel clickModel, int fromAnnotation);
    }

    interface AppBackgroundListener {
        void onAppBackground(boolean appDidEnterBackground);
    }

    void startMonitor(BehaviorListener behaviorListener, PageOpenListener pageOpenListener,
                      PageCloseListener pageCloseListener, ClickEventListener clickEventListener,
                      AppBackgroundListener appBackgroundListener);

    void stopMonitor();

    void setExtBehaviorListener(BehaviorListener extBehaviorListener);

    /** Hands a finished page's behaviour to the listeners. */
    void notifyPageEvent(BehaviorModel behaviorModel);

    /** The page in the foreground, or null. */
    PageModel getPageInfo();
}
