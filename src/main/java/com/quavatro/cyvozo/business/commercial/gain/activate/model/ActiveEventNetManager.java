/*
 * Lazily created singleton that builds the active-event request parameters and hands them to
 * HttpRequester, returning an Observable of the typed response. Callers such as
 * ActiveEventModelImpl subscribe to that Observable themselves.
 */
package com.quavatro.cyvozo.business.commercial.gain.activate.model;

import com.quavatro.cyvozo.business.commercial.gain.activate.entity.ActiveEventModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class ActiveEventNetManager {
    public static String TAG = ActiveEventNetManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static ActiveEventNetManager instance = null;

    /**
     * The annotation supplies the URL key and builder class used to form the request address for
     * this parameter type.
     */
    @RequestAnnotations.Request(urlKey = "SWITCH_INFO", builder = InkeDefaultURLBuilder.class)
    static class EventParam extends ParamEntity {
        public String switch_type;
    }

    public static ActiveEventNetManager getInstance() {
        if (instance == null) {
            synchronized (ActiveEventNetManager.class) {
                // The second check, made under the class lock, stops two threads that both saw
                // null from creating separate instances.
                if (instance == null) {
                    instance = new ActiveEventNetManager();
                }
            }
        }
        return instance;
    }

    public Observable<ObjectResponse<ActiveEventModel>> requestActiveEvent(HttpCallback<ObjectResponse<ActiveEventModel>> callback) {
        EventParam param = new EventParam();
        // A fixed switch type is sent on every call; this method takes no caller-supplied
        // parameters.
        param.switch_type = "10001";
        // The response object is given ActiveEventModel.class as the expected data type of the
        // reply.
        ObjectResponse<ActiveEventModel> rspInkeDefault = new ObjectResponse<>(ActiveEventModel.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }
}
