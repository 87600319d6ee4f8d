package com.quavatro.cyvozo.business.room;

import com.quavatro.cyvozo.business.room.socketio.connection.config.ConnConfigManager;
import com.quavatro.cyvozo.business.room.socketio.connection.config.UaHostStore;
import com.quavatro.cyvozo.business.room.socketio.connection.core.addr.RemoteSocketAddr;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;
import rx.Subscriber;

/**
 * The request layer hands its answers to the main thread, which Robolectric runs only when the
 * test idles the main looper: these wait for an answer by idling it instead of blocking.
 */
public final class MainLooperAwait {
    private static final long TIMEOUT_MILLIS = 30000;

    private MainLooperAwait() {
    }

    /**
     * What the program's start does before any request: fetches the service info (the URLs by key)
     * from the back end, and waits until it names the given key.
     */
    public static void fetchServiceInfo(String key) throws Exception {
        // as in a new process: the room routes' double-tap guards forget an earlier test's open
        ReflectionHelpers.setStaticField(DMGT.class, "lastGotoRoomTime", 0L);
        ReflectionHelpers.setStaticField(DMGT.class, "lastLiveModelTime", 0L);
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        ServiceInfoManager.getInstance().refreshServiceInfo();
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (ServiceInfoManager.getInstance().getServerUrl(key) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no service info for " + key);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The first item, as toBlocking().first() gives it (an error is thrown, none fails). */
    public static <T> T first(Observable<T> observable) throws Exception {
        final AtomicBoolean got = new AtomicBoolean();
        final AtomicReference<T> item = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final AtomicBoolean done = new AtomicBoolean();
        observable.take(1).subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                item.set(t);
                got.set(true);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
                done.set(true);
            }

            @Override
            public void onCompleted() {
                done.set(true);
            }
        });
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!done.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (error.get() instanceof Exception) {
            throw (Exception) error.get();
        }
        if (error.get() != null) {
            throw new RuntimeException(error.get());
        }
        if (!got.get()) {
            throw new AssertionError("the observable completed without an item");
        }
        return item.get();
    }

    /** Waits, idling the main looper, until the condition holds (work of other threads included). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * What the long connection's module does at the start (ConnConfigManager.start: the addresses,
     * asked of the back end a second later): waits until they name the given host:port, so that a
     * back end of an earlier test in this process is no longer dialled.
     */
    public static void fetchConnAddress(final String hostPort) throws Exception {
        // as in a new process: an answer that an earlier test's main looper dropped leaves no
        // request in flight
        java.lang.reflect.Field requesting = ConnConfigManager.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        requesting.setBoolean(null, false);
        ConnConfigManager.start();
        until(() -> {
            for (RemoteSocketAddr addr : UaHostStore.getAddrs()) {
                if (hostPort.equals(addr.ip + ":" + addr.port)) {
                    return true;
                }
            }
            return false;
        });
    }
}
