/*
 * Keeps a tracking session ID and replaces it after no page has been showing for at least a
 * minute. start registers activity lifecycle callbacks once. Each started activity is added to a
 * list of showing pages, and each stopped one is removed with the stop time recorded. When a page
 * starts while the list is empty and the last stop was at least TIMEOUT_MS earlier, a new ID is
 * generated. A SessionIdGenerator must be set before the first ID is needed, otherwise generation
 * throws.
 */
package com.quavatro.inke.base.track;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听页面生命周期，管理sessionID, sessionID超时一分钟
 */
public class SessionManager {

	private static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);

	/**
	 * An empty stored value makes start generate the first ID.
	 */
	private static final EventCenter.CacheStore sessionIdHolder = EventCenter.create(
			"inke.track.session.manager.SESSION_ID", "");

	/**
	 * Time of the most recent page stop. With the default 0, the first page start always counts as
	 * timed out.
	 */
	private static final EventCenter.Preference lastHideHolder = EventCenter.create(
            "inke.track.session.manager.LAST_HIDE_TIMESTAMP", 0L);

	/**
	 * Keys combine the class name and the identity hash, so two instances of the same activity are
	 * tracked separately.
	 */
	private static final List<String> showingPages = new ArrayList<>();

	/**
	 * compareAndSet lets only the first caller register the callbacks, even when start runs on
	 * several threads.
	 */
	private static final AtomicBoolean started = new AtomicBoolean(false);

	private static volatile SessionIdGenerator sessionGenerator = null;

	public static void start() {
        if (!started.compareAndSet(false, true)) {
            return;
        }

        if (StringUtils.isEmpty(sessionIdHolder.get())) {
            //首次运行，生成sessionID
            sessionIdHolder.set(generateSessionId());
        }

        AppContexts.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(){
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                onActivityStarted2(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                onActivityStopped2(activity);
            }
        });
    }

	@VisibleForTesting
    static void onActivityStopped2(Object activity) {
		// In debuggable builds, warns when a stopped page was never recorded as started.
		if (AppContexts.isDebuggable()) {
			String pageKey = pageKeyOf(activity);
			if (!showingPages.contains(pageKey)) {
				Log.w("SessionManager", "Session异常：要隐藏的Page：" + pageKey +", showingPages: " + showingPages);
			}
		}

        // Removing a key that is absent changes nothing, but the stop time is saved either way.
        showingPages.remove(pageKeyOf(activity));
        long current = System.currentTimeMillis();
        lastHideHolder.set(current);
    }

	@VisibleForTesting
    static void onActivityStarted2(Object activity) {
		boolean oldEmpty = showingPages.isEmpty();
		String pageKey = pageKeyOf(activity);
        showingPages.add(pageKey);

        // Only the change from no pages to one page can rotate the ID. When switching activities,
        // Android starts the new one before stopping the old, so the list never empties. For
        // example, a last stop at t=100000 ms keeps the ID for a start at 159999 and rotates it at
        // 160000.
        if (oldEmpty && (System.currentTimeMillis() - lastHideHolder.get() >= TIMEOUT_MS)) {
			Log.d("SessionManager", "更新sessionId");
			sessionIdHolder.set(generateSessionId());
        }
    }

	@NonNull
	private static String pageKeyOf(Object activity) {
		return activity.getClass().getCanonicalName() + "@" + System.identityHashCode(activity);
	}

	public static boolean isInSession() {
        // Calling start here means the first query also registers the lifecycle callbacks.
        start();
        return !showingPages.isEmpty();
    }

	public static String getSessionId() {
		start();
		return sessionIdHolder.get();
	}

	private static String generateSessionId() {
		if (sessionGenerator == null) {
			throw new IllegalStateException("没有sessionGenerator");
		}

		return sessionGenerator.generate();
	}

	public static void setSessionGenerator(SessionIdGenerator sessionGenerator) {
		SessionManager.sessionGenerator = sessionGenerator;
	}

	public interface SessionIdGenerator {
		String generate();
	}
}
