/*
 * Times how long each activity takes to open and installs click-tracking touch delegates on every
 * touchable view under an activity's content root. A single shared instance is driven by activity
 * lifecycle calls: createActivity records the creating activity and its start time, and
 * resumeActivity opens a fresh ActionInfo and starts click tracking. displayActivity fills in that
 * ActionInfo's launch time, but only when the displayed activity is both the last resumed one and
 * the creating one. The click-timing fields are public shared state. Each content root gets one
 * global layout listener, so views added later also receive delegates; the listener is removed
 * when the root detaches.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;
import com.quavatro.cyvozo.monitor.model.behavior.PageModel;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class TrackIntegrator {

    public static final String TAG = TrackIntegrator.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance. The constructor is private, so every caller
     * shares this one instance and its state.
     */
    private static TrackIntegrator INSTANCE = null;

    private BehaviorModel curBehaviorModel;
    public static String lastViewName = null;
    /**
     * Holds the class name of the most recently resumed activity. resumeActivity copies it into
     * the new ActionInfo's sourceId before overwriting it, so sourceId names the previous page and
     * is null on the very first resume.
     */
    public static String lastTrackPage = null;
    /**
     * Bound to the main looper, so the delayed page removals and the delegate rescans run on the
     * UI thread, where views may be touched.
     */
    private static Handler myHandler = new Handler(Looper.getMainLooper());

    /**
     * Pairs the last resumed activity, held weakly so a finished activity can still be collected,
     * with its ActionInfo. It stays null until the first resume, and displayActivity does nothing
     * while it is null.
     */
    private Pair<WeakReference<Object>, ActionInfo> activeActivityInfo = null;
    private HashMap<String, PageInfo> pageInfos = new HashMap<String, PageInfo>();
    /**
     * Weak keys let detached roots that are garbage collected drop out. The map only guards
     * against attaching a second layout listener to the same root.
     */
    private WeakHashMap<View, Boolean> trackedRoots = new WeakHashMap<View, Boolean>();
    public long handleClickTime;
    public long respond;
    public long lastClickTime;
    public long resumeHandleClickTime;
    public long respondOnResume;
    private WeakReference<Activity> creatingActivity = null;
    /**
     * -1 means not measured yet. createActivity resets the launch time to -1 so that the next
     * display measures it again for the new activity.
     */
    private long creatingActivityTime = -1;
    private long creatingActivityLaunchTime = -1;

    private TrackIntegrator() {

    }

    public static synchronized TrackIntegrator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrackIntegrator();
        }
        return INSTANCE;
    }

    private ClickInterceptorManager clickInterceptorManager = new ClickInterceptorManager();
    private PageModel curPageModel;

    public void createActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        creatingActivity = new WeakReference<Activity>(activity);
        creatingActivityTime = System.currentTimeMillis();
        creatingActivityLaunchTime = -1;

        TrackAutoHelper.getInstance().logAutoBehavorPageStart(activity, false);
    }

    public void displayActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activeActivityInfo == null) {
            return;
        }

        Object infoLastActivity = activeActivityInfo.first.get();
        Activity creating = creatingActivity == null ? null : creatingActivity.get();

        // A launch time is only recorded when the displayed activity is the same object as the
        // last resumed one and the creating one. An activity coming back from the background
        // without a new createActivity call gets no launch time.
        if (infoLastActivity == null || infoLastActivity != activity || activity != creating) {
            return;
        }

        // Only the first display after creation counts. For example, created at 1000 and displayed
        // at 1350 gives 350; later displays keep 350, and an ActionInfo that already has a launch
        // time is not overwritten.
        if (creatingActivityLaunchTime == -1)
            creatingActivityLaunchTime = System.currentTimeMillis() - creatingActivityTime;

        ActionInfo actionInfo = activeActivityInfo.second;
        if (actionInfo.launchTime == -1)
            actionInfo.launchTime = creatingActivityLaunchTime;
    }

    public void resumeActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ActionInfo actionInfo = new ActionInfo();

        // Built fresh on each call; SimpleDateFormat is not thread-safe, so it is not shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        actionInfo.startTimestamp = System.currentTimeMillis();

        actionInfo.entryTime = formatter.format(new Date());

        actionInfo.sourceId = lastTrackPage;

        // Must run before the new page record replaces the old one, because it turns the pending
        // lastClickTime into the respond time for this resume.
        handleDefaultRespondTime();

        activeActivityInfo = new Pair<WeakReference<Object>, ActionInfo>(new WeakReference<Object>(activity), actionInfo);
        lastTrackPage = activity.getClass().getName();

        TrackAutoHelper.getInstance().logAutoBehavorPageStart(activity, true);

        // The page id is the activity class name, the same value that was just stored in
        // lastTrackPage.
        trackClick(activity.findViewById(android.R.id.content), activity.getClass().getName(), false);
    }

    public void pauseActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        lastViewName = activity.getClass().getName();

        TrackAutoHelper.getInstance().logAutoBehavorPageEnd(activity);


        // Cleared on pause so that handleDefaultRespondTime, which only fills respond while it is
        // 0, can set it again on the next resume.
        respond = 0L;
        //当前页面的点击事件被上个页面catch
        if (lastClickTime == resumeHandleClickTime || lastClickTime == handleClickTime) {
            lastClickTime = 0L;
        }
    }

    public void destoryActivity(Activity activity) {
        // Called before the null check, so dropPageInfo also receives a null activity.
        TrackAutoHelper.getInstance().dropPageInfo(activity);
        if (activity == null) {
            return;
        }
        final String key = TrackAutoHelper.getInstance().getViewKey(activity);
        if (key == null)
            return;

        final PageInfo outInfo = pageInfos.get(key);
        if (outInfo == null)
            return;

        // The entry is removed one second later on the main thread, not immediately. The key and
        // the null check on the entry are fixed at destroy time.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageInfos.remove(key);
            }
        }, 1000);
    }

    /**
     * Returns the view's tag as text, or null when the view or the tag is absent.
     */
    public String getViewTag(View view) {
        String tag = null;
        if (view != null) {
            Object tmp = view.getTag();
            if (tmp != null) {
                tag = tmp.toString();
            }
        }
        return tag;
    }

    /**
     * Timing record for one page, kept in pageInfos under the key from getViewKey; toString is
     * used for readable logging.
     */
    public static class PageInfo {
        public boolean isEnd = false;
        public String pageId;
        public long pageStartTime10;
        public String refer;
        public long pageStayTime;
        /** the record made when this page started; its end is written there */
        public BehaviorModel behaviorModel;

        @Override
        public String toString() {
            String msg = "pageStartTime10:" + pageStartTime10 + "|pageId:" + pageId + "|pageStayTime:" + pageStayTime + "|refer:" + refer + "|isEnd:" + isEnd;
            return "" + msg;
        }
    }

    /**
     * Turns a click that has not been handled yet into a response time. For example, with
     * lastClickTime 5000, resumeHandleClickTime 0 and the current time 5300: respondOnResume
     * becomes 300, resumeHandleClickTime becomes 5000, and respond becomes 300 if it was 0. A
     * second resume for the same click is skipped, because resumeHandleClickTime is no longer
     * below lastClickTime.
     */
    private void handleDefaultRespondTime() {

        if (lastClickTime > 0 && resumeHandleClickTime < lastClickTime) {
            respondOnResume = System.currentTimeMillis() - lastClickTime;
            resumeHandleClickTime = lastClickTime;

            if (respondOnResume > 0 && respond == 0) {
                respond = respondOnResume;
            }
        }
    }

    /**
     * Per-resume page record. launchTime stays -1 until displayActivity measures it.
     */
    private class ActionInfo {
        public String entryTime;
        public String sourceId;
        public long startTimestamp;
        public long launchTime = -1;
    }

    /**
     * addDelegate runs on every call, but the layout listener and the detach listener are attached
     * only once per root, as guarded by trackedRoots.
     */
    public void trackClick(final View rootContentView, final String pageId, boolean isBindingImmediately) {
        if (rootContentView == null) {
            return;
        }
        if (rootContentView.getViewTreeObserver() == null) {
            return;
        }
        addDelegate(rootContentView, pageId);
        if (trackedRoots.containsKey(rootContentView)) {
            return;
        }
        trackedRoots.put(rootContentView, Boolean.TRUE);
        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posted with zero delay rather than run inline, which defers the scan until the
                // current layout callback has returned.
                postAddDelegate(rootContentView, pageId, 0);
            }
        };

        ViewTreeObserver observer = rootContentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(globalLayoutListener);

        // remove globalListener when detached
        rootContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Dropping the root here lets a later trackClick on the same root, after it is
                // attached again, install a fresh listener.
                trackedRoots.remove(rootContentView);
                try {
                    // Before Jelly Bean only the deprecated removeGlobalOnLayoutListener exists,
                    // so the call is chosen by SDK version.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        rootContentView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                    } else {
                        rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                } catch (Throwable t) {
                    ThrowableExtension.printStackTrace(t);
                }
            }
        });
    }

    public void postAddDelegate(final View rootContentView, final String pageId, long delayMillis) {
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addDelegate(rootContentView, pageId);
            }
        }, delayMillis);
    }

    /**
     * Scans all touchable descendants of the root. Views that already carry a TrackTouchDelegate
     * are skipped, so repeated scans do not wrap a view twice. Any existing delegate is handed to
     * the new one so it keeps receiving events. A view whose parent is an AdapterView also gets
     * that list, so item clicks are tracked. Views without a View parent are left alone.
     */
    public void addDelegate(View rootContentView, String pageId) {

        try {
            List<View> children = rootContentView.getTouchables();

            for (int i = 0; children != null && i < children.size(); i++) {
                View v = children.get(i);
                if (v == null) {
                    continue;
                }

                TouchDelegate delegate = v.getTouchDelegate();
                if (delegate instanceof TrackTouchDelegate) {
                    continue;
                }
                AdapterView<?> parentList = null;
                ViewParent parent = v.getParent();

                if (parent != null && parent instanceof View) {
                    if ((View) parent instanceof AdapterView) {
                        parentList = (AdapterView<?>) v.getParent();
                    }

                    v.setTouchDelegate(new TrackTouchDelegate(parentList, v, rootContentView, clickInterceptorManager, delegate, pageId));
                }
            }
        } catch (Throwable t) {
            // Failures are only logged, so a bad view never breaks the lifecycle callback that
            // triggered the scan.
            MonitorLogger.e(t.toString());
        }

    }
}
