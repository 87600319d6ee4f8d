/*
 * Registers the login service with ServiceCenter when the component receives its context. On each
 * pause it sends a basic heartbeat track record whose action depends on HeartbeatState. Both
 * overrides call the LifeCycleComponent super method before doing their own work.
 */
package com.quavatro.cyvozo.business.login;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.inke.base.track.HeartbeatState;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicHeartbeat;

public class LoginComponent extends LifeCycleComponent {

    public LoginComponent() {
    }

    @Override
    public void attachContext(@NonNull Context context) {
        super.attachContext(context);
        // Each get() on the inner supplier builds a new LoginServiceImpl. What ServiceCenter hands
        // out for LoginService is that supplier memoized, then made thread-safe.
        final Supplier<LoginService> supplier = Suppliers.synchronizedSupplier(
                Suppliers.memoize(new Supplier() {
                    @Override
                    public Object get() {
                        return createService();
                    }

                    public LoginService createService() {
                        return new LoginServiceImpl();
                    }
                }));
        // This runs on every attachContext call, so each call hands ServiceCenter a new supplier
        // with its own memoized instance.
        ServiceCenter.register(LoginService.class, supplier);
    }


    @Override
    public void onPause() {
        super.onPause();
        TrackBasicHeartbeat trackBasicHeartbeat = new TrackBasicHeartbeat();
        // The action is 1 when HeartbeatState reports active and 2 otherwise, and it is sent as
        // text, for example "2".
        trackBasicHeartbeat.action = String.valueOf(getHeartbeatAction());
        // A pause record carries no duration, error or location: duration and error code are sent
        // as "0", and latitude and longitude are left empty.
        trackBasicHeartbeat.duration_ms = "0";
        trackBasicHeartbeat.errcode = String.valueOf(0);
        trackBasicHeartbeat.latitude = "";
        trackBasicHeartbeat.longitude = "";
        Trackers.sendTrackData(trackBasicHeartbeat);
    }


    private int getHeartbeatAction() {
        return HeartbeatState.isActive() ? 1 : 2;
    }

}
