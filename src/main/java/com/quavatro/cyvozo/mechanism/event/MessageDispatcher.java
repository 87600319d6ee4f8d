/*
 * Routes integer-coded messages from any thread to the listeners registered for each what code.
 * postMessage posts to a Handler on the main looper, whose dispatchMessage calls main-thread
 * listeners directly and queues the rest for one background thread. The first getInstance call
 * builds the singleton, and its constructor starts that thread. The thread drains the shared queue
 * and waits on queueLock whenever the queue is empty.
 */
package com.quavatro.cyvozo.mechanism.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 消息分发器
 */
@Deprecated
public class MessageDispatcher {

    private static MessageDispatcher instance = null;
    /**
     * Built at class load on the main looper, so every posted message is handled on the main
     * thread in the order sent.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            MessageDispatcher.getInstance().dispatchMessage(msg.what,
                    msg.arg1, msg.arg2, msg.obj);
        }
    };


    /**
     * Instance fields, the thread included, are set before this body runs. Priority 3 is below
     * Java's normal priority of 5. The isAlive check keeps start from being called a second time,
     * which would throw.
     */
    private MessageDispatcher() {
        distributeThread.setPriority(3);

        synchronized (distributeThread) {
            if (!distributeThread.isAlive()) {
                distributeThread.start();
            }
        }
    }

    /**
     * Synchronised so concurrent first calls build only one instance.
     */
    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * Never calls a listener itself; delivery waits until the main looper handles the message.
     */
    public void postMessage(int what, int arg1, int arg2, Object dataobj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = dataobj;

        mainHandler.sendMessage(msg);
    }

    // 消息派发器
    private void dispatchMessage(int what, int arg1, int arg2, Object obj) {
        // A what with no listeners, or whose list was cleared, is dropped.
        ArrayList<ListenerItem> al = listenersByWhat.get(what);
        if (al == null || al.isEmpty()) {
            return;
        }
        // Iterates over a copy, so listeners that register or unregister inside handleMessage
        // don't disturb this loop; such changes apply from the next message.
        ArrayList<ListenerItem> wtcallToLooperItems = new ArrayList<ListenerItem>(al);

        Iterator<ListenerItem> iter = wtcallToLooperItems.iterator();
        ListenerItem li = null;
        while (iter.hasNext()) {
            li = iter.next();

            if (li.getWhat() == what) {
                // if listener need a mainLooper callback
                if (li.isCallMainThread()) {
                    // A throwing listener is printed and skipped, so later listeners still get the
                    // message.
                    try {
                        li.getListener().handleMessage(what, arg1, arg2, obj);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {//else push into a queue and  needn't mainLooper
                    // Each queued delivery gets its own copy of the entry, carrying arg1, arg2 and
                    // the payload.
                    ListenerItem itemSend = new ListenerItem(li.getWhat(), li.getListener(), li.isCallMainThread());
                    itemSend.arg1 = arg1;
                    itemSend.arg2 = arg2;
                    itemSend.setData(obj);

                    synchronized (pendingItems) {
                        pendingItems.add(itemSend);
                    }
                    try {
                        // Notified after the add, so a waiting worker wakes and finds the item.
                        synchronized (queueLock) {
                            queueLock.notify();
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    private class ListenerItem {
        private int what = 0;
        private int arg1 = 0;
        private int arg2 = 0;
        private MessageListener listener = null;
        private boolean callMainThread = false;
        private Object data = null;

        public ListenerItem(int what, MessageListener listener, boolean callMainThread) {
            this.what = what;
            this.listener = listener;
            this.callMainThread = callMainThread;
        }

        public int getWhat() {
            return what;
        }

        public int getArg1() {
            return arg1;
        }

        public int getArg2() {
            return arg2;
        }

        public MessageListener getListener() {
            return listener;
        }

        public boolean isCallMainThread() {
            return callMainThread;
        }

        private void setData(Object obj) {
            data = obj;
        }

        private Object getData() {
            return data;
        }

        public boolean matchesListener(ListenerItem item) {
            return (item.getWhat() == what && item.getListener() == listener);
        }
    }

    // 存放消息队列
    private final LinkedList<ListenerItem> pendingItems = new LinkedList<ListenerItem>();
    // 消息队列锁
    private final Object queueLock = new Object();
    // 存放消息和监听的哈希表
    private final Map<Integer, ArrayList<ListenerItem>> listenersByWhat = new Hashtable<Integer, ArrayList<ListenerItem>>();

    // 从消息队列取出消息，并调用回调函数
    private final Thread distributeThread = new Thread("DistributeThread") {
        public void run() {
            ThreadUtils.prepareWorkerThread();
            try {
                while (true) {
                    if (!pendingItems.isEmpty()) {
                        ListenerItem removed = null;
                        synchronized (pendingItems) {
                            // Takes the oldest item. Deliveries run one at a time, so a slow
                            // listener delays every later queued one.
                            removed = pendingItems.removeFirst();
                        }

                        try {
                            removed.getListener().handleMessage(removed.getWhat(), removed.getArg1(), removed.getArg2(), removed.getData());
                            // Drops the payload reference once the callback returns normally.
                            removed.setData(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        synchronized (queueLock) {
                            // Re-checked under the lock, so an item added and notified before the
                            // lock was taken isn't waited past.
                            if (pendingItems.isEmpty()) {
                                queueLock.wait();
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interruption while waiting ends the loop and the thread.
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns false for a listener instance already registered for what, whatever its thread
     * choice. E.g. addListener(7, L, false) after addListener(7, L) leaves L on the main thread.
     * Otherwise the listener is appended, so listeners run in registration order.
     */
    public boolean addListener(int what, MessageListener listener, boolean callMainThread) {
        ListenerItem itemAdd = new ListenerItem(what, listener, callMainThread);
        ArrayList<ListenerItem> al = listenersByWhat.get(what);

        if (al != null) {
            for (int i = 0; i < al.size(); i++) {
                if (itemAdd.matchesListener(al.get(i))) return false;
            }
            al.add(itemAdd);
        } else {
            al = new ArrayList<ListenerItem>();
            al.add(itemAdd);
            listenersByWhat.put(what, al);
        }
        return true;
    }


    /**
     * Defaults to main-thread delivery.
     */
    public boolean addListener(int what, MessageListener listener) {
        return addListener(what, listener, true);
    }

    /**
     * Removes the first match by what and listener identity; an unmatched pair is ignored.
     */
    public void removeListener(int what, MessageListener listener) {
        ArrayList<ListenerItem> al = listenersByWhat.get(what);
        if (al != null) {
            ListenerItem li = null;
            for (int i = 0; i < al.size(); i++) {
                li = al.get(i);

                if (li.getWhat() == what && li.getListener() == listener) {
                    al.remove(i);
                    break;
                }
            }
        }
    }

    // ---- the same calls under the names other classes use ----

    public void dispatch(int what, int arg1, int arg2, Object dataobj) {
        postMessage(what, arg1, arg2, dataobj);
    }

    public boolean register(int what, MessageListener listener) {
        return addListener(what, listener);
    }

    public void unregister(int what, MessageListener listener) {
        removeListener(what, listener);
    }

    /**
     * Removes every listener of what.
     */
    public void unregisterAll(int what) {
        // Clears the list in place and keeps the map entry, so later addListener calls append to
        // this same list. A dispatch already in progress keeps its own copy.
        ArrayList<ListenerItem> al = listenersByWhat.get(what);
        if (al != null) {
            al.clear();
        }
    }
}
