/*
 * Coordinates page and click tracking across activity lifecycles as a lazily created singleton. On
 * resume it starts a page through TrackAutoHelper, records entry time and source page, and
 * measures how long the last click took to reach this resume. Resume also installs
 * TrackTouchDelegates on every touchable view under the content root, and repeats that once after
 * the next layout pass. Window focus completes the launch-time measurement begun at create, pause
 * ends the page and resets click timing, and destroy schedules cleanup of page entries. The click
 * timestamps and response times are public fields, so other code can read and set them.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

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

import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrackIntegrator
{
    public static final String TAG = TrackIntegrator.class.getSimpleName();

    private static TrackIntegrator INSTANCE = null;

    private static Handler myHandler = new Handler(Looper.getMainLooper());

    private BehaviorModel curBehaviorModel;
    private PageModel curPageModel;
    /**
     * Weakly references the resumed activity together with its ActionInfo, so holding this pair
     * does not keep the activity from being collected.
     */
    private Pair<WeakReference<Object>, ActionInfo> activeActivityInfo = null;

    private HashMap<String, PageInfo> pageInfos = new HashMap();
    /**
     * The activity most recently created; displayActivity compares it with the active one.
     */
    private WeakReference<Activity> creatingActivity = null;

    /**
     * Time the creating activity was created, -1 until set.
     */
    private long creatingActivityTime = -1L;
    /**
     * Duration from create to first focus, -1 until displayActivity measures it.
     */
    private long creatingActivityLaunchTime = -1L;
    /**
     * Class name of the last paused activity.
     */
    public static String lastViewName = null;
    /**
     * Class name of the last resumed activity; it becomes the source page of the next ActionInfo.
     */
    public static String lastTrackPage = null;

    /**
     * Timestamp of the latest click; a value of 0 or less means no click is waiting for a response
     * time.
     */
    public long lastClickTime;
    /**
     * The lastClickTime already measured on resume, so the same click is not counted twice.
     */
    public long resumeHandleClickTime;
    public long handleClickTime;
    public long respond;
    public long respondOnResume;
    private ClickInterceptorManager clickInterceptorManager = new ClickInterceptorManager();

    private TrackIntegrator() {
    }

    public static synchronized TrackIntegrator getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new TrackIntegrator();
        }
        return INSTANCE;
    }

    public void createActivity(Activity activity)
    {
        // Finishing activities are skipped, and the launch time is reset so displayActivity
        // measures it afresh.
        if ((activity != null) && (!activity.isFinishing())) {
            this.creatingActivity = new WeakReference(activity);
            this.creatingActivityTime = System.currentTimeMillis();
            this.creatingActivityLaunchTime = -1L;
        }
    }

    /**
     * Launch time is recorded only when the focused activity is both the resumed one and the most
     * recently created one: created at 1000 and focused at 1800 gives 800 ms. Later focus changes
     * keep the first value, because both fields are written only while still -1.
     */
    public void displayActivity(Activity activity) {
        if ((activity == null) || (activity.isFinishing()))
            return;
        ActionInfo info;
        if (this.activeActivityInfo != null) {
            Object activeActivity = this.activeActivityInfo.first.get();
            Object creatActivity = this.creatingActivity == null ? null : this.creatingActivity.get();
            if ((activeActivity != null) && (activeActivity == activity) && (activity == creatActivity)) {
                if (this.creatingActivityLaunchTime == -1L) {
                    this.creatingActivityLaunchTime = (System.currentTimeMillis() - this.creatingActivityTime);
                }

                info = this.activeActivityInfo.second;
                if (info.launchTime == -1L)
                    info.launchTime = this.creatingActivityLaunchTime;
            }
        }
    }

    /**
     * Order matters: the response time is computed and the source page is read from lastTrackPage
     * before lastTrackPage is overwritten with this activity's name.
     */
    public void resumeActivity(final Activity activity) {
        if ((activity == null) || (activity.isFinishing())) {
            return;
        }
        ActionInfo info = new ActionInfo();
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        info.startTimestamp = System.currentTimeMillis();
        info.entryTime = df.format(new Date());
        info.sourceId = lastTrackPage;
       
        handleDefaultRespondTime();
       
        this.activeActivityInfo = new Pair(new WeakReference(activity), info);
        lastTrackPage = activity.getClass().getName();

        // Starts the auto page record keyed on this activity; pauseActivity ends it.
        TrackAutoHelper.getInstance().logAutoBehavorPageStart(activity);

        // Delegates are installed under the standard content frame, so they cover the views the
        // activity sets as its content.
        View viewContent = activity.findViewById(android.R.id.content);
        trackClick(viewContent, activity.getClass().getName(), false);
    }

    public void pauseActivity(Activity activity)
    {
        // Unlike the other callbacks, this one still ends the page of a finishing activity.
        if (activity == null) return;
        lastViewName = activity.getClass().getName();
        TrackAutoHelper.getInstance().logAutoBehavorPageEnd(activity);
        this.respond = 0L;
       
        // Clears the click once it has matched a resume or a handled click, so the next resume
        // does not measure it again.
        if ((this.lastClickTime == this.resumeHandleClickTime) || (this.lastClickTime == this.handleClickTime))
            this.lastClickTime = 0L;
    }

    /**
     * dropPageInfo is called even for null, where it does nothing; this class's own entry for the
     * activity is removed one second later on the main thread.
     */
    public void destoryActivity(Activity activity)
    {
        TrackAutoHelper.getInstance().dropPageInfo(activity);
        if (activity != null) {
            final String key = TrackAutoHelper.getInstance().getViewKey(activity);
            if (key != null) {
                final PageInfo pageInfo = this.pageInfos.get(key);
                if (pageInfo != null)
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TrackIntegrator.this.pageInfos.remove(key);
                        }
                    }
                    , 1000L);
            }
        }
       
    }

    /**
     * Delegates are added at once for views already present, then once more after the next global
     * layout, which catches views laid out later. The layout listener removes itself after one
     * run, and detaching the root removes it if it never ran.
     */
    public void trackClick(final View rootContentView, final String pageId, boolean isBindingImmediately) {
        if ((rootContentView == null) || (rootContentView.getViewTreeObserver() == null))
            return;
        addDelegate(rootContentView, pageId);

        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                TrackIntegrator.this.postAddDelegate(rootContentView, pageId, 0L);
            }
        };
        rootContentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        rootContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                try {
                    // Before Jelly Bean only the older removal method exists.
                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                    {
                    	 rootContentView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                    }
                    else
                    {
                    	rootContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                }catch(Throwable t)
                {
                	t.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs addDelegate on the main thread after the given delay in milliseconds; with 0 it runs
     * once the work already queued there has finished.
     */
    public void postAddDelegate(final View rootContentView, final String pageId, long delay) {
        myHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                TrackIntegrator.this.addDelegate(rootContentView, pageId);
            }
        }
        , delay);
    }

    /**
     * Each touchable view gets a TrackTouchDelegate that wraps the delegate it already had. Views
     * already wrapped are skipped, so repeated calls do not wrap twice. A view whose parent is an
     * AdapterView passes that parent, and any other view passes null. Views with no View parent
     * are left alone, and an error is logged and ends the loop.
     */
    public void addDelegate(View rootContentView, String pageId) {
        try {
            List touchables = rootContentView.getTouchables();
            for (int j = 0; (touchables != null) && (j < touchables.size()); j++) {
                View tochView = (View)touchables.get(j);
                if (tochView != null)
                {
                    TouchDelegate delegate = tochView.getTouchDelegate();
                    if (!(delegate instanceof TrackTouchDelegate)) {
                        ViewParent viewParent = tochView.getParent();
                        if ((viewParent != null) && ((viewParent instanceof View))) {
                            AdapterView adapter = null;

                            if ((View)viewParent instanceof AdapterView) {
                                adapter = (AdapterView)tochView.getParent();
                            }
                            tochView.setTouchDelegate(new TrackTouchDelegate(adapter, tochView, rootContentView, this.clickInterceptorManager, delegate, pageId));
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            AutoTrackLogger.e(t.toString());
        }
    }

    /**
     * Returns the tag's toString, or null when the view or its tag is null.
     */
    public String getViewTag(View view) {
        String tag = null;

        if (view != null) {
            Object tagObj = view.getTag();
            if (tagObj != null) {
                tag = tagObj.toString();
            }
        }

        return tag;
    }

    /**
     * Example: a click at 1000 and a resume at 1300 set respondOnResume to 300, and also set
     * respond to 300 if respond is still 0. resumeHandleClickTime becomes 1000, so this click is
     * not measured again.
     */
    private void handleDefaultRespondTime() {
        if ((this.lastClickTime > 0L) && (this.resumeHandleClickTime < this.lastClickTime)) {
            this.respondOnResume = (System.currentTimeMillis() - this.lastClickTime);
            this.resumeHandleClickTime = this.lastClickTime;
            if ((this.respondOnResume > 0L) && (this.respond == 0L))
                this.respond = this.respondOnResume;
        }
    }

    /**
     * Per-resume record whose launchTime stays -1 until displayActivity fills it.
     */
    private class ActionInfo
    {
        public long startTimestamp;
        public long launchTime = -1L;
        public String entryTime;
        public String sourceId;

        private ActionInfo()
        {
        }
    }

   /**
    * Page entry shared with TrackAutoHelper; pageStartTime10 is a millisecond timestamp from
    * System.currentTimeMillis.
    */
   public static class PageInfo
    {
        public long pageStartTime10;
        public String pageId;
        public long pageStayTime;
        public String refer;
        public boolean isEnd = false;
        /** the record made when this page started; its end is written there */
        public BehaviorModel behaviorModel;

        /**
         * Pipe-separated dump of every field except behaviorModel, for logging.
         */
        @Override
        public String toString() {
            String result = "";
            result = "pageStartTime10:" + this.pageStartTime10 + "|" + "pageId:" + this.pageId + "|" + "pageStayTime:" + this.pageStayTime + "|refer:" + this.refer + "|isEnd:" + this.isEnd;

            result = result + "";
            return result;
        }
    }
}
