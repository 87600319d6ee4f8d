/*
 * Batches events of the same class for a short window before posting them to greenrobot's default
 * EventBus. With usePacket, post adds the event to a per-class EventPacket in the shared
 * eventTypesMap. A looper thread started in the constructor wakes about 10 ms after the latest
 * post. It posts each packet older than 10 ms, sending the lone event when there is one and the
 * packet otherwise, removes it, and reschedules while packets remain. A packet that reaches 50
 * events is removed and posted at once on the posting thread. Every access to the map is
 * synchronized on the map itself.
 */
package com.quavatro.cyvozo.business.room.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

public class DelayedEventBus {

    /**
     * Volatile, so the double-checked locking in getInstance never sees a partly constructed
     * instance.
     */
    static volatile DelayedEventBus instance;

    /**
     * 使用volatile
     */
    public static DelayedEventBus getInstance() {
        if (instance == null) {
            synchronized (DelayedEventBus.class) {
                if (instance == null) {
                    instance = new DelayedEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Ten milliseconds in nanoseconds, compared against System.nanoTime differences; dividing by
     * 1000000 converts it back to 10 ms for Handler delays.
     */
    private static final long delayNanos = TimeUnit.MILLISECONDS.toNanos(10);

    /**
     * Keyed by event class and shared by posting threads and the looper thread.
     */
    private static final Map<Class<?>, EventPacket<Class<?>>> eventTypesMap = new HashMap<>();

    /**
     * Assigned on the background thread after it starts, so it is null for posts that arrive
     * first; post sends those events directly.
     */
    private Handler handler;

    private DelayedEventBus() {
        Thread sendPacketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    // A looper must exist on this thread before the no-argument Handler below can
                    // bind to it.
                    Looper.prepare();
                }
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        synchronized (eventTypesMap) {
                            List<Class<?>> key = new ArrayList<>();
                            for (EventPacket eventTypes : eventTypesMap.values()) {
                                long curt = System.nanoTime();
                                // Only packets older than 10 ms since creation are flushed;
                                // younger ones stay in the map and trigger a reschedule.
                                if (curt - eventTypes.getCreatedNanos() > delayNanos) {
                                    // A single event is posted unwrapped so subscribers to its own
                                    // type receive it; larger batches reach EventPacket
                                    // subscribers.
                                    if (eventTypes.getEventCount() == 1) {
                                        EventBus.getDefault().post(eventTypes.getEvents().get(0));
                                    } else {
                                        EventBus.getDefault().post(eventTypes);
                                    }
                                    key.add(eventTypes.getEventClass());
                                }
                            }
                            // Keys are removed after the loop because removing while iterating
                            // over values() would throw ConcurrentModificationException.
                            for (Class<?> aClassClass : key) {
                                eventTypesMap.remove(aClassClass);
                            }
                            if (!eventTypesMap.isEmpty()) {
                                sendEmptyMessageDelayed(0, delayNanos / 1000000L);
                            }
                        }
                    }
                };
                Looper.loop();
            }
        });
        sendPacketThread.start();
    }

    /**
     * Without usePacket, the event goes straight to the default bus.
     */
    public void post(Object event, boolean usePacket) {
        if (usePacket) {
            Class<?> eventClass = event.getClass();
            // EventPacket封装同类型的消息
            EventPacket<Class<?>> eventTypes = getOrCreatePacket(event);
            if (eventTypes.getEventCount() >= 50) {
                boolean owned;
                synchronized (eventTypesMap) {
                    // Only the caller that removes the packet from the map under the lock posts
                    // it, so the looper thread and a concurrent poster cannot both send the same
                    // packet.
                    owned = eventTypesMap.get(eventClass) == eventTypes;
                    if (owned) {
                        eventTypesMap.remove(eventClass);
                    }
                }
                // 同一类型50条以上，直接发送
                if (owned) {
                    if (eventTypes.getEventCount() == 1) {
                        EventBus.getDefault().post(event);
                    } else {
                        EventBus.getDefault().post(eventTypes);
                    }
                }
            } else {
                if (handler != null) {
                    //重新发送消息时取消上一次发送
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(0, delayNanos / 1000000L);
                } else {
                    // Before the handler exists, the current event is posted directly and the
                    // packet for its class is removed from the map.
                    EventBus.getDefault().post(event);
                    synchronized (eventTypesMap) {
                        eventTypesMap.remove(eventClass);
                    }
                }
            }
        } else {
            // 默认
            EventBus.getDefault().post(event);
        }
    }

    // 获取具有相同Class的EventPacket
    private EventPacket<Class<?>> getOrCreatePacket(Object event) {
        // Under the map lock, a new packet is created with its class and this first event, or the
        // event is appended to the existing packet; the caller reads the count from the returned
        // packet.
        synchronized (eventTypesMap) {
            Class<?> eventClass = event.getClass();
            EventPacket eventTypes = eventTypesMap.get(eventClass);
            if (eventTypes == null) {
                // eventTypesMap没有eventClass对应的EventPacket, 新建EventPacket,加入Map
                eventTypes = new EventPacket<>();
                eventTypes.setEventClass(eventClass);
                if (eventClass != null) {
                    eventTypes.addEvent(event);
                }
                eventTypesMap.put(eventClass, eventTypes);
            } else {
                // eventTypesMap已有eventClass对应的EventPacket
                eventTypes.addEvent(event);
            }
            return eventTypes;
        }
    }
}
