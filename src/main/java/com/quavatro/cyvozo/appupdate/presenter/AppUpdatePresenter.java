/*
 * Sends one request with the running version name, the version code and the caller's source. On
 * the answer it shows an update only when the call succeeded and the data names an upgrade. It
 * passes showUpdate a launcher flag that is true only when from equals FROM_LAUNCHER.
 */
package com.quavatro.cyvozo.appupdate.presenter;

import android.content.Context;

import com.quavatro.cyvozo.appupdate.ui.UpdateCallback;
import com.quavatro.cyvozo.base.utils.android.DeviceUtils;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Action1;

/**
 * Asks the back end for the newest release of this app and hands the answer to the callback: from
 * the launcher as a notice, from the settings as a manual check. The callback's onComplete follows
 * every check, answered or not.
 */
public class AppUpdatePresenter {

    public static final String FROM_LAUNCHER = "launcher";

    private final UpdateCallback callback;

    public AppUpdatePresenter(UpdateCallback callback) {
        this.callback = callback;
    }

    public void checkUpdate(final Context context, final String from) {
        CheckUpdateParam param = new CheckUpdateParam();
        // The version name and code are read through the application context.
        param.vn = DeviceUtils.getVersionName(context.getApplicationContext());
        param.vc = String.valueOf(DeviceUtils.getVersionCode(context.getApplicationContext()));
        param.from = from;
        HttpRequests.send(param, new BeanResponse<>(UpdateModel.class), null, (byte) 0)
                .subscribe(new Action1<BeanResponse<UpdateModel>>() {
                    @Override
                    public void call(BeanResponse<UpdateModel> response) {
                        // A failed response gives a null model, so nothing is shown, but
                        // onComplete still runs below.
                        UpdateModel model = response.isSuccess() ? response.getData() : null;
                        if (model != null && model.upgrade != null) {
                            // The third argument is true only for a launcher check, for example
                            // from "launcher"; any other source gives false.
                            callback.showUpdate(context, model, FROM_LAUNCHER.equals(from));
                        }
                        callback.onComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A request error skips showUpdate but still calls onComplete, so the
                        // caller hears the end of every check.
                        callback.onComplete();
                    }
                });
    }

    /**
     * The annotation names the configured endpoint and the builder of its URL; the fields carry
     * the version name, the version code and the source.
     */
    @URLBuilder.RequestConfig(name = "LIVE_SERVICEINFO_UPGRADE", builder = InkeDefaultURLBuilder.class)
    static class CheckUpdateParam extends ParamEntity {
        String vn;
        String vc;
        String from;
    }
}
