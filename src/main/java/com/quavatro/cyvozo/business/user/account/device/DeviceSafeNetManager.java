/*
 * Static wrappers for the device-security HTTP calls. Each method builds a fresh request param
 * object, fills its fields, and passes it to HttpRequests.send with a BeanResponse typed to the
 * expected model. It returns the resulting Observable. Each nested param class names its endpoint
 * through RequestConfig with InkeDefaultURLBuilder, and picks up the current uid and session from
 * UserManager when constructed.
 */
package com.quavatro.cyvozo.business.user.account.device;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.config.AppConfig;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

/**
 * 设备安全相关API封装
 */
public class DeviceSafeNetManager {

    //查询设备安全信息
    public static Observable<BeanResponse<DeviceSecurityInfoResultModel>> getDeviceSecurityInfo(HttpCallback<BeanResponse<DeviceSecurityInfoResultModel>> callback) {
        // This request carries only the ID and token captured at construction.
        ReqDeviceSecurityInfoParam param = new ReqDeviceSecurityInfoParam();
        // The BeanResponse is built with the model class so that the response data is read into
        // that type. The callback is forwarded as given.
        return HttpRequests.send(param, new BeanResponse(DeviceSecurityInfoResultModel.class), callback, (byte) 0);
    }


    //修改设备安全开关
    public static Observable<BeanResponse<BaseModel>> turnDeviceSecurity(String turnto, HttpCallback<BeanResponse<BaseModel>> callback) {
        ReqTurnDeviceSecurityParam param = new ReqTurnDeviceSecurityParam();
        // Only turnto is set, so request_id, shortcode and phone stay null.
        param.turnto = turnto;
        return HttpRequests.send(param, new BeanResponse(BaseModel.class), callback, (byte) 0);
    }

    //携带验证码修改设备安全开关
    public static Observable<BeanResponse<BaseModel>> turnDeviceSecurityWithCode(String turnto,
                                                                          String request_id,
                                                                          String shortcode,
                                                                          String phone,
                                                                          HttpCallback<BeanResponse<BaseModel>> callback) {
        // Uses the same endpoint and param class as turnDeviceSecurity and adds the verification
        // fields. DeviceFirstTelVerifyView passes a null callback and consumes the returned
        // Observable.
        ReqTurnDeviceSecurityParam param = new ReqTurnDeviceSecurityParam();
        param.turnto = turnto;
        param.request_id = request_id;
        param.shortcode = shortcode;
        param.phone = phone;
        return HttpRequests.send(param, new BeanResponse(BaseModel.class), callback, (byte) 0);
    }

    //删除设备记录
    public static Observable<BeanResponse<BaseModel>> deleteDevice(String dev_id, String fr, HttpCallback<BeanResponse<BaseModel>> callback) {
        // DevicesAdapter passes "android" for fr and a null callback.
        ReqDeleteDeviceParam param = new ReqDeleteDeviceParam();
        param.dev_id = dev_id;
        param.fr = fr;
        return HttpRequests.send(param, new BeanResponse(BaseModel.class), callback, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "DEVICESECURITY_INFO", builder = InkeDefaultURLBuilder.class)
    public static class ReqDeviceSecurityInfoParam extends ParamEntity {
        /**
         * ID and token are read when the param is created. Each wrapper call builds a new
         * instance, so every request carries the session that is current at that moment.
         */
        String ID = String.valueOf(UserManager.getInstance().getUid());
        String token = String.valueOf(UserManager.getInstance().getSession());
    }

    @URLBuilder.RequestConfig(name = "TURN_DEVICESECURITY", builder = InkeDefaultURLBuilder.class)
    public static class ReqTurnDeviceSecurityParam extends ParamEntity {
        String ID = String.valueOf(UserManager.getInstance().getUid());
        String token = String.valueOf(UserManager.getInstance().getSession());

        String turnto;

        String request_id;
        String shortcode;
        String phone;
    }

    @URLBuilder.RequestConfig(name = "REMOVE_DEVICE", builder = InkeDefaultURLBuilder.class)
    public static class ReqDeleteDeviceParam extends ParamEntity {
        String ID = String.valueOf(UserManager.getInstance().getUid());
        String token = String.valueOf(UserManager.getInstance().getSession());

        String dev_id;

        //fr: 调用方标识，安卓端传“android”
        String fr;
    }

    @URLBuilder.RequestConfig(name = "CAN_USE_DEVICE", builder = InkeDefaultURLBuilder.class)
    public static class ReqCanUseThisDevParam extends ParamEntity {
        String ID = String.valueOf(UserManager.getInstance().getUid());
        String token = String.valueOf(UserManager.getInstance().getSession());

        /**
         * dev_id defaults to AppConfig.deviceId, read when the instance is created.
         */
        String dev_id = AppConfig.deviceId;
    }

}
