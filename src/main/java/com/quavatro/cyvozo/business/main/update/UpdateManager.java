/*
 * Asks the server whether a newer build exists and hands a usable answer to the listener.
 * checkUpdate sends the running app's version name and code, then parses the reply into an
 * UpdateModel. It calls onUpdateAvailable only when the reply has no error, carries version, url,
 * desc and md5, and its version parses to a higher code than the installed one. Failures and
 * rejected replies end silently.
 */
package com.quavatro.cyvozo.business.main.update;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.DeviceUtils;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.common.helper.VersionUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class UpdateManager {

    public void checkUpdate(final Context context, final UpdateListener updateListener) {
        RequestCheckUpdateParam param = new RequestCheckUpdateParam();
        // vn receives the version name and vc the version code as a string, both read through the
        // application context rather than the caller's context.
        param.vn = DeviceUtils.getVersionName(ResourceUtils.getContext().getApplicationContext());
        param.vc = String.valueOf(DeviceUtils.getVersionCode(ResourceUtils.getContext().getApplicationContext()));
        ObjectResponse<UpdateModel> rsp = new ObjectResponse<>(UpdateModel.class);
        HttpRequester.request(param, rsp, new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                handleUpdateResponse((ObjectResponse<UpdateModel>) response);
            }

            // Network or server failures are ignored: there is no listener call and no retry.
            @Override
            public void onFail(int code, String msg) {

            }

            public void handleUpdateResponse(ObjectResponse<UpdateModel> rsp) {
                if (rsp != null && rsp.isSuccess()) {
                    UpdateModel updateModel = rsp.getData();
                    // Each checked field is used downstream: url for the download, md5 for the
                    // file check in UpdateService, desc for the dialog text, and version for the
                    // preference keys and the comparison below.
                    if (updateModel != null && updateModel.dm_error == 0
                            && updateModel.upgrade != null && !TextUtils.isEmpty(updateModel.upgrade.version)
                            && !TextUtils.isEmpty(updateModel.upgrade.url)
                            && !TextUtils.isEmpty(updateModel.upgrade.desc)
                            && !TextUtils.isEmpty(updateModel.upgrade.md5)) {

                        // Strictly greater only, so a server version equal to the installed one
                        // produces no prompt.
                        if (VersionUtils.parseVersionCode(updateModel.upgrade.version) > VersionUtils.getAppVersionCode()) {
                            updateListener.onUpdateAvailable(context, updateModel, updateModel.upgrade.desc, updateModel.upgrade.mode);
                        }
                    }
                }
            }
        }, (byte) 0).subscribe();
    }

    /**
     * Called after a successful check; UpdatePresenter implements it by forwarding to
     * UpdateDialog.showUpdate.
     */
    public interface UpdateListener {
        void onUpdateAvailable(Context context, UpdateModel model, String updateDesc, int upgradeMode);
    }

    /**
     * The annotation ties these request fields to the URL configured under the
     * LIVE_SERVICEINFO_UPGRADE key.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_SERVICEINFO_UPGRADE", urlBuilder = InkeDefaultURLBuilder.class)
    static class RequestCheckUpdateParam extends ParamEntity {
        public String vn; //客户端版本
        public String vc;
    }
}
