package com.quavatro.cyvozo.log.upload.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Builds the upload-address request: the host table's URL for the request's name comes first;
 * the path written on the request is used only when the table has none.
 */
public class UploadUrlBuilder extends InkeURLBuilder {

    @Override
    public void parse(URLBuilder.RequestConfig config, Map<String, Field> names, IParamEntity request) {
        if (request instanceof ParamEntity && TextUtils.isEmpty(((ParamEntity) request).requestUrl)
                && !TextUtils.isEmpty(config.name())) {
            String url = ServiceInfoManager.getInstance().getServerUrl(config.name());
            if (!TextUtils.isEmpty(url)) {
                ((ParamEntity) request).requestUrl = url;
            }
        }
        super.parse(config, names, request);
    }
}
