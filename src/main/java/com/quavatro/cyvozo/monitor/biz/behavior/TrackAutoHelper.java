/*
 * Tracks page visits automatically, keyed by object identity. A start call creates a PageInfo and
 * a BehaviorModel, keeps the PageInfo in a map and appends the model to BehaviorInfoManager. An
 * end call stamps the stay time and publishes that same model through the behavior monitor. An
 * update call instead renames a tracked page and extends one refer chain shared by all pages. Map
 * entries are removed when a tracked View detaches, or one second after dropPageInfo.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;
import com.quavatro.cyvozo.monitor.model.behavior.PageModel;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.util.HashMap;

/**
 * 自动进行页面behavor统计
 */
public class TrackAutoHelper {

    /**
     * Main-looper handler used only for delayed record removal.
     */
    private static Handler myHandler = new Handler(Looper.getMainLooper());
    private static TrackAutoHelper sInstance = null;
    
    /**
     * Maps getViewKey(object) to that object's page record; a second start for the same key
     * replaces the earlier record.
     */
    private HashMap<String, TrackIntegrator.PageInfo> autoPageInfos = new HashMap<>();
    private String autoLastPageRefer = null;

    private TrackAutoHelper() {

    }

    public static TrackAutoHelper getInstance() {
        if (sInstance == null) {
            synchronized (TrackAutoHelper.class) {
                if (sInstance == null) {
                    sInstance = new TrackAutoHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * With isUpdate set, this only renames an existing record and does nothing for an untracked
     * key; otherwise it starts a fresh record.
     */
    public void logAutoBehavorPageStart(Object anyObject, boolean isUpdate) {
        if (anyObject == null) {
            return;
        }

        final String key = getViewKey(anyObject);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        TrackIntegrator.PageInfo lastPageInfo = autoPageInfos.get(key);
        if (isUpdate) {// 如果isUpdate，我们只更新pageId记录
            updateLastPageInfo(lastPageInfo, getPageId(anyObject));
            return;
        }

        TrackIntegrator.PageInfo pageInfo = new TrackIntegrator.PageInfo();
        pageInfo.pageStartTime10 = System.currentTimeMillis();
        pageInfo.pageId = getPageId(anyObject);
        pageInfo.refer = autoLastPageRefer;
        autoPageInfos.put(key, pageInfo);

        BehaviorModel behaviorModel = new BehaviorModel();
        PageModel pageModel = new PageModel();
        pageModel.pageName = pageInfo.pageId;
        pageModel.startTime = pageInfo.pageStartTime10;
        behaviorModel.pageModel = pageModel;
        pageInfo.behaviorModel = behaviorModel;
        // Appending makes this model the current one that ClickInterceptorManager attaches clicks
        // to.
        BehaviorInfoManager.getInstance().addBehaviorModel(behaviorModel);

        try {
            if (anyObject instanceof View) {
                ((View) anyObject).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        autoPageInfos.remove(key);
                    }
                });
            }
        } catch (Throwable e) {
           MonitorLogger.e(e.toString());
        }
    }

    /**
     * Returns null for a null object, an empty key or an untracked page. Otherwise the page's own
     * behavior model is published.
     */
    public TrackIntegrator.PageInfo logAutoBehavorPageEnd(Object anyObject) {
        if (anyObject == null) {
            return null;
        }

        final String key = getViewKey(anyObject);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        TrackIntegrator.PageInfo pageInfo = autoPageInfos.get(key);
        if (pageInfo == null) {
            return null;
        }

        long time = System.currentTimeMillis();
        // An already ended record is published again with a new end time and page-model stay time,
        // but its pageStayTime and refer keep their first-end values.
        if (pageInfo.isEnd) {
            recordBehavior(pageInfo, time);
        } else {
            pageInfo.isEnd = true;
            // For example, start 2000 and end 5000 give 3000 here, and recordBehavior computes the
            // same 3000 from the same time.
            pageInfo.pageStayTime = time - pageInfo.pageStartTime10;
            pageInfo.refer = autoLastPageRefer;

            recordBehavior(pageInfo, time);
        }

        return pageInfo;
    }

    /**
     * Writes to the BehaviorModel created when this pageInfo started.
     */
    private void recordBehavior(TrackIntegrator.PageInfo pageInfo, long time) {
        BehaviorModel behaviorModel = pageInfo.behaviorModel;
        if (behaviorModel != null){
            behaviorModel.refer = pageInfo.refer;
            PageModel pageModel = behaviorModel.pageModel;
            if(pageModel != null) {
                pageModel.endTime = time;
                pageModel.stayTime = time - pageInfo.pageStartTime10;
            }
            behaviorModel.pageModel = pageModel;
            // The same model object sits in BehaviorInfoManager's list, so the stamped times are
            // visible there too.
            MonitorFactory.getBehaviorMonitor().notifyPageEvent(behaviorModel);
        }
    }

    /**
     * Prefers a non-empty view tag from TrackIntegrator and otherwise uses the class simple name;
     * a null object gives "".
     */
    private String getPageId(Object anyObject) {
        if (anyObject == null) {
            return "";
        }

        String pageName = "";
        if(anyObject instanceof View) {
            pageName = TrackIntegrator.getInstance().getViewTag((View)anyObject);
            if (!TextUtils.isEmpty(pageName)) {
                return pageName;
            }
        }
        
        pageName =  anyObject.getClass().getSimpleName();
        return pageName;
    }
    
    /**
     * Removal is delayed one second on the main looper, so an end call that arrives shortly after
     * can still find the record.
     */
    public void dropPageInfo(Object anyObject) {
        if (anyObject == null) {
            return;
        }
        final String key = getViewKey(anyObject);
        if (key != null) {
            TrackIntegrator.PageInfo pageInfo = autoPageInfos.get(key);
            if (pageInfo != null) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoPageInfos.remove(key);
                    }
                }, 1000l);
            }
        }
    }

    /**
     * A String is keyed by its content followed by its hash; any other object by class name, "@"
     * and hash, so objects with equal hash codes share a key.
     */
    public String getViewKey(Object anyObject) {
        if (anyObject == null)
            return null;
        return anyObject instanceof String ? anyObject.toString() + anyObject.hashCode()
                : anyObject.getClass().getName() + "@" + anyObject.hashCode();
    }

    /**
     * If the chain is null and the record id is A, updating to B makes the chain "A->B", and then
     * updating to C makes it "A->B->C".
     */
    private void updateLastPageInfo(TrackIntegrator.PageInfo pageInfo, String strPageId) {
        if (pageInfo != null) {
            if (autoLastPageRefer == null) autoLastPageRefer = pageInfo.pageId;
            autoLastPageRefer += ("->" + strPageId);
            pageInfo.pageId = strPageId;
            pageInfo.refer = autoLastPageRefer;
        }
    }
}
