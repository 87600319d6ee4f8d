/*
 * Builds and sends switch-info requests. requestByType fills a ReqSwitchParam with the device's
 * first usable non-loopback IP and, when a user is logged in, their gender and level. request then
 * hands the parameters to HttpRequester with a response wrapper typed to SwitchResultModel. Every
 * other public method funnels into requestByType with an empty type, which its empty check turns
 * into an Observable emitting one null item instead of a network call. No state is kept between
 * calls.
 */
package com.quavatro.cyvozo.mechanism.switchinfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;

import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.IpAddressUtils;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.mechanism.switchinfo.req.ReqSwitchParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;

public class SwitchInfoApi {

    /**
     * A new response object is created per call, and its declared class tells HttpRequester to
     * parse the body as SwitchResultModel.
     */
    public static Observable<ObjectResponse<SwitchResultModel>> request(ReqSwitchParam param) {
        ObjectResponse<SwitchResultModel> response = new ObjectResponse<>(SwitchResultModel.class);
        return HttpRequester.send(param, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestByType(String switchType) {
        ReqSwitchParam param;
        Observable<ObjectResponse<SwitchResultModel>> requestResult;

        // 参数校验
        if (TextUtils.isEmpty(switchType)) {
            // Subscribers get a single null item here instead of a response, so they must
            // null-check before reading it.
            requestResult = Observable.just(null);
        } else {// 请求开关数据
            param = new ReqSwitchParam();
            param.client_ip = getLocalIpAddress();
            UserModel model = UserManager.getInstance().getCurrentUser();
            if (model != null) {// 用户登录状态
                // Appending "" converts whatever type the user model holds into its string form
                // for the request.
                param.gender = model.gender + "";
                param.level = model.level + "";

            } else {// 用户非登录状态
                // level is not assigned on this path, so it stays at its field default of null
                // while gender goes out as an empty string.
                param.gender = "";
            }
            param.jd_type = "";
            param.switch_type = switchType;

            requestResult = request(param);
        }

        return requestResult;
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestDefault() {
        // The empty type takes the TextUtils.isEmpty branch, so this method and each wrapper below
        // emits null without contacting the server.
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchInfo() {
        return requestDefault();
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestBetSwitch() {
        return requestDefault();
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchB() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchC() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchD() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchE() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchF() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchG() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchH() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchI() {
        return requestByType("");
    }

    public static Observable<ObjectResponse<SwitchResultModel>> requestSwitchJ() {
        return requestByType("");
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address that IpAddressUtils accepts. It returns an empty string when none qualifies or
     * enumeration throws, so client_ip is never null.
     */
    private static String getLocalIpAddress() {
        try {
            // Collections.list copies each enumeration into a list so it can be walked with
            // for-each.
            ArrayList<NetworkInterface> ifaces = Collections.list(NetworkInterface
                .getNetworkInterfaces());
            for (NetworkInterface ni : ifaces) {
                ArrayList<InetAddress> ipList = Collections.list(ni.getInetAddresses());
                for (InetAddress ia : ipList) {
                    if (!ia.isLoopbackAddress()) {
                        String ip = ia.getHostAddress();
                        if (IpAddressUtils.isValidAddress(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The failure is only logged, and execution falls through to the empty-string result.
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }
}
