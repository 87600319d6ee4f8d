package com.quavatro.cyvozo.business.login;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.business.main.presenter.FeedNotifySettingsManager;
import com.quavatro.cyvozo.mechanism.AppModule;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicHeartbeat;
import com.quavatro.inke.base.track.TrackSession;

/**
 * 登录模块
 */

public class LoginModule extends AppModule {

    @Override
    public void onAppAttach(@NonNull Context context) {
        super.onAppAttach(context);

        ServiceCenter
                .register(LoginService.class, Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<LoginService>() {
                    @Override
                    public LoginService get() {
                        return new LoginServiceImpl();
                    }
                })));
    }

    @Override
    public void onLogin() {
        super.onLogin();
        String lon = GeoLocation.getInstance().longitude;
        String lat = GeoLocation.getInstance().latitude;
        TrackBasicHeartbeat trackBasicHeartbeat = new TrackBasicHeartbeat();
        trackBasicHeartbeat.action = String.valueOf(getLoginType());
        trackBasicHeartbeat.duration_ms = "0";
        trackBasicHeartbeat.errcode = String.valueOf(0);
        trackBasicHeartbeat.latitude = lat;
        trackBasicHeartbeat.longitude = lon;
        com.quavatro.cyvozo.mechanism.track.Trackers.sendTrackData(trackBasicHeartbeat);
        FeedNotifySettingsManager.getInstance().syncSettings(true);
    }

    private int getLoginType() {
        boolean inPage = TrackSession.hasVisiblePage();
        if (!inPage)
            return 2;
        else
            return 1;
    }


}
