/*
 * Tracks how long each page object stays shown and builds the chain of pages the user moved
 * through; in the calls shown, the page object is an activity. Starting a page creates a PageInfo
 * keyed by class name and hash code. That PageInfo is linked to a new BehaviorModel registered
 * with BehaviorInfoManager, and the start advances the shared last-page refer. Ending a page looks
 * up the entry by the same key, fills in the stay time and sends the record to the behavior
 * monitor. An entry is removed when its page ends, when its view detaches, or one second after
 * dropPageInfo.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.util.HashMap;

public class TrackAutoHelper
{
    private static TrackAutoHelper sInstance = null;

    /**
     * Bound to the main looper, so the delayed removals run on the main thread.
     */
    private static Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by getViewKey; holds pages that have started and have not yet ended or been dropped.
     */
    private HashMap<String, TrackIntegrator.PageInfo> autoPageInfos = new HashMap();
    /**
     * Id of the last started page, used as the left side of the next refer chain.
     */
    private String autoLastPageRefer = null;

    private TrackAutoHelper() {
    }

    public static TrackAutoHelper getInstance() {
        if (sInstance == null) {
            synchronized (TrackAutoHelper.class) {
                if (sInstance == null)
                {
                    sInstance = new TrackAutoHelper();
                }

            }

        }

        return sInstance;
    }

    /**
     * Example: with no earlier page, starting page B sets refer to HomeLauncher->B, and starting C
     * next gives B->C.
     */
    public void logAutoBehavorPageStart(Object obj) {
        if (obj != null) {
            final String key = getViewKey(obj);
            if (!TextUtils.isEmpty(key)) {
                String curPageId = getPageId(obj);
                // The first page since process start gets HomeLauncher as its predecessor.
                if (TextUtils.isEmpty(this.autoLastPageRefer)) {
                    this.autoLastPageRefer = "HomeLauncher";
                }

                TrackIntegrator.PageInfo pageInfo = new TrackIntegrator.PageInfo();
                pageInfo.pageStartTime10 = System.currentTimeMillis();
                pageInfo.pageId = curPageId;
                pageInfo.refer = (this.autoLastPageRefer + "->" + curPageId);
                this.autoLastPageRefer = curPageId;

                // Starting the same object again overwrites its entry, since the key depends only
                // on class name and hash code.
                this.autoPageInfos.put(key, pageInfo);

                BehaviorModel behaviorModel = new BehaviorModel();
                PageModel pageModel = new PageModel();
                pageModel.pageName = pageInfo.pageId;
                pageModel.startTime = pageInfo.pageStartTime10;
                behaviorModel.pageModel = pageModel;
                pageInfo.behaviorModel = behaviorModel;

                BehaviorInfoManager.getInstance().addBehaviorModel(behaviorModel);

                try {
	            	  // Only View pages get a detach hook; other objects keep their entry until
	            	  // the page ends or dropPageInfo runs.
	            	  if(obj instanceof View)
	               	{
		            	  ((View) obj).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

		                  	@Override
		                  	public void onViewAttachedToWindow(View view) {

		                  	}

		                  	@Override
		                  	public void onViewDetachedFromWindow(View view) {
		                  	TrackAutoHelper.this.autoPageInfos.remove(key);
		                  }
		            	  });
	               	}
                } catch (Throwable t) {
                    AutoTrackLogger.e(t.toString());
                }
            }
        }
    }

    /**
     * On the first end, the entry is marked ended and its stay time is computed (start 1000 and
     * now 2500 give 1500). The record is then sent and the entry removed, so a second end call for
     * the same start finds nothing.
     */
    public void logAutoBehavorPageEnd(Object obj) {
        if (obj != null) {
            String pageId = getViewKey(obj);
            if (!TextUtils.isEmpty(pageId)) {
                TrackIntegrator.PageInfo pageInfo = this.autoPageInfos.get(pageId);
                if (pageInfo != null) {
                    long endTime = System.currentTimeMillis();

                    if (pageInfo.isEnd)
                        recordBehavior(pageInfo, endTime);
                    else {
                        pageInfo.isEnd = true;
                        long stayTime = endTime - pageInfo.pageStartTime10;
                        pageInfo.pageStayTime = stayTime;
                        recordBehavior(pageInfo, endTime);
                        this.autoPageInfos.remove(pageId);
                    }
                }
            }
        }
    }
    
    /**
     * Copies the refer chain onto the record and stamps end and stay time on its page model before
     * notifying. A record without a page model is still sent.
     */
    private void recordBehavior(TrackIntegrator.PageInfo pageInfo, long endTime) {
        BehaviorModel behaviorModel = pageInfo.behaviorModel;
        if (behaviorModel != null) {
            behaviorModel.refer = pageInfo.refer;

            PageModel pageModel = behaviorModel.pageModel;
            if (pageModel != null) {
                pageModel.endTime = endTime;
                pageModel.stayTime = (endTime - pageInfo.pageStartTime10);
            }
            behaviorModel.pageModel = pageModel;

            AutoTrackManager.getInstance().getBehaviorMonitor().notifyPageEvent(behaviorModel);
        }
    }

    /**
     * A View with a non-empty tag uses the tag text as its page id; any other object uses its
     * class name, and null gives the empty string.
     */
    private String getPageId(Object obj) {
        String pageId = "";
        if (obj != null) {
            if ((obj instanceof View) && 
                (!TextUtils.isEmpty(pageId = TrackIntegrator.getInstance().getViewTag((View)obj))))
                return pageId;

            pageId = obj.getClass().getName();
        }

        return pageId;
    }

    /**
     * The key is computed now and removal runs one second later on the main thread, so the entry
     * is removed even if the object is gone by then.
     */
    public void dropPageInfo(Object obj) {
        if (obj != null) {
            final String key = getViewKey(obj);
            if (key != null) {
                TrackIntegrator.PageInfo pageInfo = this.autoPageInfos.get(key);
                if (pageInfo != null)
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TrackAutoHelper.this.autoPageInfos.remove(key);
                        }
                    }
                    , 1000L);
            }
        }
    }

    /**
     * Strings key on their content plus hash code; other objects key on class name, "@" and hash
     * code, such as MainActivity@123. Null gives null, and callers check for that before use.
     */
    public String getViewKey(Object obj)
    {
        String key = null;
        if (obj == null)
            key = null;
        else if ((obj instanceof String))
            key = obj.toString() + obj.hashCode();
        else {
            key = obj.getClass().getName() + "@" + obj.hashCode();
        }

        return key;
    }
}
