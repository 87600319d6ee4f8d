/*
 * Holds the client IP address returned by the IP_REFLECT endpoint and refreshes it on request.
 * requestIpAddress sends the request, parses the reply into a model with an ip field and, on a
 * usable reply, replaces the stored address. Until such a reply arrives, getIpAddress returns an
 * empty string.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class IpAddressManager {
    private static final IpAddressManager INSTANCE = new IpAddressManager();
    /**
     * Static and volatile so a value written from the response callback is visible to readers on
     * other threads.
     */
    private static volatile String ipAddress = "";

    private IpAddressManager() {

    }

    public static IpAddressManager getInstance() {
        return INSTANCE;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    private void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void requestIpAddress() {
        HttpRequester.send(new GetIpParams(), new ObjectResponse(IpAddressRespModel.class), new HttpCallback() {
            public void handleResponse(ObjectResponse<IpAddressRespModel> rsp) {
                // Any failed, empty or ip-less reply is ignored, and onFail does nothing, so the
                // previous address stays in place.
                if (rsp == null || !rsp.success || rsp.getData() == null) {
                    return;
                }

                IpAddressRespModel ipAddressRespModel = rsp.getData();
                if (StringUtils.isEmpty(ipAddressRespModel.ip)) {
                    return;
                }

                setIpAddress(ipAddressRespModel.ip);
            }

            @Override
            public void onSuccess(BaseHttpResponse response) {
                // The response was built as an ObjectResponse, so this cast matches what was
                // passed to send.
                handleResponse((ObjectResponse) response);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        }, (byte) 0).subscribe();
    }

    private static class IpAddressRespModel extends BaseModel {
        public String ip;
    }

    @RequestAnnotations.ApiEndpoint(name = "IP_REFLECT", builder = InkeDefaultURLBuilder.class)
    private static class GetIpParams extends ParamEntity {
    }
}
