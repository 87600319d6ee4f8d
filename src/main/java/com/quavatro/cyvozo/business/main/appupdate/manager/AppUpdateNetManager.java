/*
 * Builds the version-check request and returns an Observable of its typed response from
 * HttpRequester. The version code, version name and country go into a CheckUpdateParam, whose
 * annotation names the VERSION_UCHECK endpoint key and the URL builder.
 */
package com.quavatro.cyvozo.business.main.appupdate.manager;

import com.quavatro.cyvozo.business.main.appupdate.entity.CheckUpdateEntity;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 更新版本请求类
 *
 */
public class AppUpdateNetManager {
    public static Observable<ObjectResponse<CheckUpdateEntity>> requestCheckUpdate(String versionName, int versionCode, String country) {
        CheckUpdateParam param = new CheckUpdateParam();
        param.version_code = versionCode;
        param.version_name = versionName;
        param.location = country;

        // The response is given CheckUpdateEntity.class as the type its data is read into.
        ObjectResponse<CheckUpdateEntity> response = new ObjectResponse<>(CheckUpdateEntity.class);
        return HttpRequester.request(param, response, null, (byte) 0);
    }

    // 请求参数
    @RequestAnnotations.ApiEndpoint(urlKey = "VERSION_UCHECK",
            builder = InkeURLBuilder.class)
    private static class CheckUpdateParam extends ParamEntity {
        int version_code;
        String version_name;
        String location;
        String md5 = "";
    }
}
