/*
 * Keeps a tracking session id in preferences, along with the keys of currently started activities.
 * The id is renewed when the first page appears at least a minute after the last page was hidden.
 * initialize runs once, on first use by getSessionId or hasVisiblePage. It creates an id if none
 * is stored and registers activity start and stop callbacks that drive onPageShown and
 * onPageHidden. A SessionGenerator must be set before any id is generated, otherwise
 * generateSessionId throws.
 */
package com.quavatro.inke.base.track;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.SimpleActivityLifecycleCallbacks;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.preference.Preferences;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrackSession {

    /**
     * Minimum gap between the last hide and the next first show that starts a new session.
     */
    private static final long sessionTimeoutMillis = TimeUnit.MINUTES.toMillis(1);

    private static final Preferences.DailyRecord sessionId = Preferences.dailyRecord("inke.track.session.manager.SESSION_ID", "");
    private static final Preferences.PrefLong lastHideTime = Preferences.prefLong("inke.track.session.manager.LAST_HIDE_TIMESTAMP", 0L);

    /**
     * Set once by compareAndSet, so concurrent first calls register the lifecycle callbacks only
     * once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * One key per started activity instance. An empty list means no page is visible.
     */
    private static final List<String> showingPages = new ArrayList<>();

    public static void initialize() {
        if (initialized.compareAndSet(false, true)) {
            // 如果没有sessionId, 就创建
            if (StringUtils.isEmpty(sessionId.get())) {
                sessionId.set(generateSessionId());
            }
            // 注册页面可见性回调
            ResourceUtils.getApplication().registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {

                @Override public void onActivityStarted(Activity activity) {
                    super.onActivityStarted(activity);
                    onPageShown(activity);
                }

                @Override public void onActivityStopped(Activity activity) {
                    super.onActivityStopped(activity);
                    onPageHidden(activity);
                }
            });
        }
    }

    @VisibleForTesting
    static void onPageHidden(Object activity) {
        // Debug-only consistency check: stopping a page that was never recorded as shown is
        // logged, then handled normally.
        if (ResourceUtils.isDebug()) {
            final String pageKey = pageKeyOf(activity);
            if (!showingPages.contains(pageKey)) {
                Logger.warn("Session异常：要隐藏的Page：%s, showingPages: %s", pageKey, showingPages);
            }
        }

        // 记录页面隐藏时间
        showingPages.remove(pageKeyOf(activity));
        long current = System.currentTimeMillis();
        // Overwritten on every stop, so it holds the time the most recent page was hidden.
        lastHideTime.set(current);
    }

    @VisibleForTesting
    static void onPageShown(Object activity) {
        boolean lastIsEmpty = showingPages.isEmpty();
        String pageKey = pageKeyOf(activity);
        // 缓存所有显示的页面
        showingPages.add(pageKey);

        // 如果在显示第一个页面时，距离上次隐藏页面已满1分钟, 就创建一个新的sessionId
        if (lastIsEmpty && (System.currentTimeMillis() - lastHideTime.get()) >= sessionTimeoutMillis) {
            Logger.debug("更新sessionId");
            sessionId.set(generateSessionId());
        }
    }

    @NonNull
    private static String pageKeyOf(Object activity) {
        // The identity hash separates two live instances of the same activity class.
        return activity.getClass().getCanonicalName() + "@" + System.identityHashCode(activity);
    }

    public static boolean hasVisiblePage() {
        // Only activities started after initialize registered the callbacks are counted.
        initialize();
        return !showingPages.isEmpty();
    }

    public static String getSessionId() {
        initialize();
        return sessionId.get();
    }

    private static String generateSessionId() {
        // Fails fast when setSessionGenerator was never called.
        if (sessionGenerator == null) throw new IllegalStateException("没有sessionGenerator");
        return sessionGenerator.generate();
    }

    /**
     * volatile so a generator set on one thread is seen by lifecycle callbacks on another.
     */
    private static volatile SessionGenerator sessionGenerator = null;

    public static void setSessionGenerator(SessionGenerator sessionGenerator) {
        TrackSession.sessionGenerator = sessionGenerator;
    }

    public interface SessionGenerator {
        String generate();
    }
}
