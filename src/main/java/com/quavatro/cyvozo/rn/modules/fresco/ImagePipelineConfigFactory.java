/*
 * Builds the Fresco image pipeline configuration for React Native from the app's base Fresco
 * settings, adding a Systrace request listener and fetching images over the OkHttpClient that
 * OkHttpClientHolder supplies.
 */
package com.quavatro.cyvozo.rn.modules.fresco;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.react.modules.fresco.SystraceRequestListener;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.image.FrescoConfig;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class ImagePipelineConfigFactory {
    public static ImagePipelineConfig createImagePipelineConfig() {
        final ImagePipelineConfig.Builder builder = FrescoConfig.buildPipelineConfig(ResourceUtils.getAppContext());
        // setRequestListeners takes a set; the Systrace listener traces each image request.
        final Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new SystraceRequestListener());
        final OkHttpClient client = OkHttpClientHolder.getClient();
        return builder.setNetworkFetcher(new OkHttpNetworkFetcher(client))
                .setRequestListeners(requestListeners)
                .build();
    }
}
