/*
 * Broadcasts JSON messages to subscribed listeners through a java.util.Observable.
 * dispatchFiltered parses a Message2's decoded body with CoreUtils.parseJson, tests each
 * JSONObject it receives against the predicate, and hands accepted ones to notifyMessage, which
 * notifies every observer; dispatchUnfiltered takes the same path with an accept-all predicate.
 */
package com.wellara.conn.core.message;

import android.support.annotation.CallSuper;

import com.wellara.conn.core.Message2;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import java.util.Observable;

import org.json.JSONObject;

import java.util.function.Predicate;

/**
 * 消息监听
 */
public class MsgCenter {

    private final MsgObservable observable = new MsgObservable();

    public void subscribe(ConnMessageListener listener) {
        observable.addObserver(listener);
    }

    public void unsubscribe(ConnMessageListener listener) {
        observable.deleteObserver(listener);
    }

    public final void dispatchFiltered(Message2 msg,
        Predicate<JSONObject> filter) {
        CoreUtils.parseJson(msg.decodedBody, e -> {
            if (filter.test(e)) {
                notifyMessage(e);
            } else {
                LogHelper.info("MsgCenter", "");
            }
        });
    }

    public final void dispatchUnfiltered(Message2 msg) {
        Predicate<JSONObject> allowed = e -> true;
        dispatchFiltered(msg, allowed);
    }

    @CallSuper
    protected void notifyMessage(JSONObject msg) {
        // Observable.notifyObservers does nothing unless the changed flag is set, so this call
        // must come first; notifyObservers clears the flag again.
        observable.setChanged();
        observable.notifyObservers(msg);
    }

    /**
     * Exists only to make the protected setChanged callable from MsgCenter.
     */
    static class MsgObservable extends Observable {

        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }
    }
}
