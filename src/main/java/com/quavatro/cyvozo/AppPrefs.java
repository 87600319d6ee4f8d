package com.quavatro.cyvozo;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.ValueHolder;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;

/**
 * The static fields call ResourceUtils.getAppContext() when the class loads, so this class must
 * not load before ResourceUtils.init has run.
 */
public class AppPrefs {
  @NonNull public static final LocalCacheFactory.PrefLong launchCount = LocalCacheFactory.create(
      ResourceUtils.getAppContext().getSharedPreferences("duomi_share_preference", Context.MODE_PRIVATE),
      "launch_count",
      0L);

  /** The same stored value as {@link #launchCount}, under the name the start writes it by. */
  @NonNull public static final LocalCacheFactory.PrefLong LAUNCH_COUNT = launchCount;

  @NonNull public static final ValueHolder<Boolean> launchFlag = ValueHolder.of(false);
}
