package com.quavatro.cyvozo.image;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.Processes;

import java.util.HashSet;
import java.util.Set;

class MemoryTrimRegistry implements ComponentCallbacks, MemoryTrimmableRegistry {

  private final Object lock = new Object();
  private final Set<MemoryTrimmable> trimmables = new HashSet<MemoryTrimmable>();

  @Override
  public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
    synchronized (lock) {
      trimmables.add(trimmable);
    }
  }

  @Override
  public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
    synchronized (lock) {
      trimmables.remove(trimmable);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  }

  @Override
  public void onLowMemory() {
    Context context = AppContextUtils.getContext();
    boolean foreground = Processes.isProcessShowing(context, context.getPackageName());
    MemoryTrimType memoryTrimType = foreground ? MemoryTrimType.OnSystemLowMemoryWhileAppInForeground : MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
    synchronized (lock) {
      for (MemoryTrimmable trimmable : trimmables) {
        trimmable.trim(memoryTrimType);
      }
    }
  }
}
