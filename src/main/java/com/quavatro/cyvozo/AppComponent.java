/*
 * Registers three route services with the service center and runs main-process startup work,
 * hooked into the attach and create phases that ComponentManager drives. In the attach phase it
 * first lets the base module and StartupInitializer run, then, only in the main process, registers
 * lazy suppliers so each service object is built on its first lookup rather than at startup. In
 * the create phase, again only in the main process, it preloads user resources and registers the
 * activity result and tracker hooks.
 */
package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.common.ActivityResultHandler;
import com.quavatro.cyvozo.common.ActivityTrackerRegistrar;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.helper.ProcessChecker;
import com.quavatro.cyvozo.mechanism.helper.StartupInitializer;
import com.quavatro.cyvozo.mechanism.route.DmRouteImpl;
import com.quavatro.cyvozo.mechanism.route.LiveRouteImpl;
import com.quavatro.cyvozo.mechanism.route.RouteServiceImpl;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;
import com.quavatro.cyvozo.mechanism.servicecenter.page.PageManagerService;
import com.quavatro.cyvozo.mechanism.user.resource.UserResourceManager;

class AppComponent extends AppModule {
  @Override public void onAppAttach(@NonNull final Context context) {
    super.onAppAttach(context);

    StartupInitializer.init();

    // DmService, LiveRouter and PageManagerService are never registered in other processes.
    if (ProcessChecker.isMainProcess()) {
      // memoize keeps the first instance the supplier returns and hands it back on every later
      // lookup, and synchronizedSupplier serializes concurrent first calls, so each implementation
      // is constructed at most once per process.
      ServiceCenter.register(DmService.class, Suppliers.memoize(Suppliers.synchronizedSupplier(
          //不要返回Null
          new Supplier<DmService>() {
            @NonNull @Override public DmService get() {
              return createRouteService();
            }

            @NonNull DmService createRouteService() {
              return new DmRouteImpl();
            }
          })));
      ServiceCenter.register(LiveRouter.class, Suppliers.memoize(Suppliers.synchronizedSupplier(
          //不要返回Null
          new Supplier<LiveRouter>() {
            @NonNull @Override public LiveRouter get() {
              return createRouteEntry();
            }

            @NonNull LiveRouter createRouteEntry() {
              return new LiveRouteImpl();
            }
          })));
      ServiceCenter.register(PageManagerService.class, Suppliers.memoize(Suppliers.synchronizedSupplier(
          new Supplier<PageManagerService>() {
            @NonNull @Override public PageManagerService get() {
              return new RouteServiceImpl();
            }
          })));
    }
  }

  @Override public void onAppCreate(@NonNull final Application application) {
    super.onAppCreate(application);

    if (ProcessChecker.isMainProcess()) {
      // Preloading comes before listener registration, and both follow super.onAppCreate, so the
      // base module's create work is done first.
      preloadResources();

      registerListeners(application);
    }
  }

  private void preloadResources() {
    UserResourceManager.getInstance().preload();
  }

  private void registerListeners(Application application) {
    ActivityResultHandler.register();
    ActivityTrackerRegistrar.register(application);
  }

  /**
   * Returning true lets ComponentManager call this module in every process; the main-process
   * checks inside the callbacks are what confine the work.
   */
  @Override public boolean shouldInitialOnThisProcess() {
    return true;
  }
}
