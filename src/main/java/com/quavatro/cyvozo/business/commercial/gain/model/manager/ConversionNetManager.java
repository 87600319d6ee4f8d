/*
 * Builds and issues the HTTP requests behind the conversion facade. Each method creates a fresh
 * request-parameter object and copies its arguments into that object's public fields. It then
 * creates an ObjectResponse holding the expected model class and hands both to the HttpRequester
 * instance obtained from the application context, returning the resulting Observable. The nested
 * classes are parameter types with their own endpoint annotations. The request class used in each
 * method selects the endpoint, while the choice between requestGet and requestPost fixes the HTTP
 * method. The class keeps no fields, so no state carries from one call to the next.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.manager;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.CashAccountModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionBindResultModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionTokenModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionBindPhoneParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionBindWeChatParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionIsBindParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionIsBindPhoneParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionListParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionMoneyParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionPhoneVoiceCodeParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionPropParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionRateParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionRoomListParam;
import com.quavatro.cyvozo.business.commercial.gain.model.req.ConversionTokenParam;
import com.quavatro.cyvozo.business.user.account.entity.IsPhoneBindModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 兑换接口请求管理
 */
public class ConversionNetManager {

    /**
     * Request type for getCashConversionList; it has no fields, so only its endpoint annotation
     * sets it apart.
     */
    @RequestAnnotations.ApiEndpoint(name = "CASH_CONVERSION_MONEY_LIST", builder = InkeDefaultURLBuilder.class)
    public static class CrashConversionListParam extends ParamEntity {

    }

    /**
     * Parameterless request type tagged with the CASH_CONVERSION_CASH_TO_GOLD_SWITCH endpoint name
     * and the same URL builder as its siblings.
     */
    @RequestAnnotations.ApiEndpoint(name = "CASH_CONVERSION_CASH_TO_GOLD_SWITCH", builder = InkeDefaultURLBuilder.class)
    public static class CashGoldSwitchParam extends ParamEntity {

    }

    /**
     * Request type for getCashAccount; it has no fields.
     */
    @RequestAnnotations.ApiEndpoint(name = "CASH_CONVERSION_CASH_USER_ACCOUNT", builder = InkeDefaultURLBuilder.class)
    public static class CashAccountParam extends ParamEntity {

    }

    /**
     * Request type for exchangeHongbaoProp; its four public fields mirror that method's arguments
     * and are filled directly before the POST.
     */
    @RequestAnnotations.ApiEndpoint(name = "CASH_CONVERSION_CASH_PROP", builder = InkeDefaultURLBuilder.class)
    public static class HongbaoPropParam extends ParamEntity {
        public int product_id;
        public int nonce;
        public long timestamp;
        public String secret;
    }

    /**
     * Request type for fetchConversionHistory, even though that method types its result as
     * ConversionHistoryListModel; start and count are set straight from the caller.
     */
    @RequestAnnotations.ApiEndpoint(name = "CASH_CONVERSION_MONEY_HISTORY", builder = InkeDefaultURLBuilder.class)
    public static class HongbaoHistoryParam extends ParamEntity {
        public int start;

        public int count;
    }

    /**
     * Request type for getPointToCoinHistory; it has no fields.
     */
    @RequestAnnotations.ApiEndpoint(name = "POINT_TO_COIN_HISTORY", builder = InkeDefaultURLBuilder.class)
    public static class PointToCoinHistoryParam extends ParamEntity {
    }

    /**
     * Request type for getCashMoneyNew, tagged with the CONVERSION_INFO endpoint name; it has no
     * fields.
     */
    @RequestAnnotations.ApiEndpoint(name = "CONVERSION_INFO", builder = InkeDefaultURLBuilder.class)
    public static class CaseMoneyNewParam extends ParamEntity {

    }

    public static Observable<ObjectResponse<ConversionIsBindModel>> getConversionIsBind() {
        // A new parameter object is built on every call, so concurrent requests never share a
        // parameter instance.
        ConversionIsBindParam par = new ConversionIsBindParam();
        // The model class is passed explicitly because Java erases the generic type at runtime,
        // leaving the response holder no other way to know its target type.
        ObjectResponse<ConversionIsBindModel> response = new ObjectResponse<ConversionIsBindModel>(ConversionIsBindModel.class);
        // Sent by GET with null and (byte) 0 as the last two arguments, the same pair that every
        // method in this class passes.
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<ConversionRateModel>> getConversionRate() {
        ConversionRateParam par = new ConversionRateParam();
        ObjectResponse<ConversionRateModel> response = new ObjectResponse<ConversionRateModel>(ConversionRateModel.class);
        // Same GET shape as getConversionIsBind, differing only in the parameter and model
        // classes.
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<ConversionTokenModel>> fetchConversionToken(int nonce, long timestamp, String secret) {
        ConversionTokenParam par = new ConversionTokenParam();
        // nonce, timestamp and secret are copied as given, so deriving them, such as reading the
        // current time, is left to the caller.
        par.nonce = nonce;
        par.timestamp = timestamp;
        par.secret = secret;
        ObjectResponse<ConversionTokenModel> response = new ObjectResponse<ConversionTokenModel>(ConversionTokenModel.class);
        // Sent by POST, unlike the rate and bind-status queries above.
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<ConversionMoneyModel>> fetchConversionMoney(int nonce, long timestamp, String secret) {
        // The field copying is identical to fetchConversionToken; ConversionMoneyParam is the only
        // difference in the request.
        ConversionMoneyParam par = new ConversionMoneyParam();
        par.nonce = nonce;
        par.timestamp = timestamp;
        par.secret = secret;
        ObjectResponse<ConversionMoneyModel> response = new ObjectResponse<ConversionMoneyModel>(ConversionMoneyModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<ConversionHistoryListModel>> fetchConversionHistory(int start, int count) {
        // Uses the nested HongbaoHistoryParam as the request type while typing the result as
        // ConversionHistoryListModel.
        HongbaoHistoryParam par = new HongbaoHistoryParam();
        // There is no bounds check: for example, start 0 and count 20 are sent exactly as 0 and
        // 20, and negative values pass through unchanged.
        par.start = start;
        par.count = count;
        ObjectResponse<ConversionHistoryListModel> response = new ObjectResponse<ConversionHistoryListModel>(ConversionHistoryListModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<PointToCoinHistoryListModel>> getPointToCoinHistory() {
        PointToCoinHistoryParam par = new PointToCoinHistoryParam();
        ObjectResponse<PointToCoinHistoryListModel> response = new ObjectResponse<PointToCoinHistoryListModel>(PointToCoinHistoryListModel.class);
        // Parameterless, yet sent by POST.
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<CashMoneyNewModel>> getCashMoneyNew() {
        CaseMoneyNewParam par = new CaseMoneyNewParam();
        ObjectResponse<CashMoneyNewModel> response = new ObjectResponse<CashMoneyNewModel>(CashMoneyNewModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<ConversionBindResultModel>> bindWeChat(String unionid, String name, String image, String secret) {
        // Each of the four strings is assigned to the same-named field, and a null argument is
        // stored as null with no check.
        ConversionBindWeChatParam par = new ConversionBindWeChatParam();
        par.unionid = unionid;
        par.name = name;
        par.image = image;
        par.secret = secret;
        ObjectResponse<ConversionBindResultModel> response = new ObjectResponse<ConversionBindResultModel>(ConversionBindResultModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<ConversionPointListModel>> getConversionPointList() {
        ConversionListParam par = new ConversionListParam();
        ObjectResponse<ConversionPointListModel> response = new ObjectResponse<ConversionPointListModel>(ConversionPointListModel.class);
        // Sent by GET, while getCashConversionList returns the same model type by POST.
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<ConversionPointListModel>> getCashConversionList() {
        // Uses the nested CrashConversionListParam, whose only content is its endpoint annotation.
        CrashConversionListParam par = new CrashConversionListParam();
        ObjectResponse<ConversionPointListModel> response = new ObjectResponse<ConversionPointListModel>(ConversionPointListModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }
    public static Observable<ObjectResponse<ConversionPointListModel>> getConversionRoomList() {
        // Sent by GET with ConversionRoomListParam; the result shares ConversionPointListModel
        // with the two list methods above.
        ConversionRoomListParam par = new ConversionRoomListParam();
        ObjectResponse<ConversionPointListModel> response = new ObjectResponse<ConversionPointListModel>(ConversionPointListModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(par, response, null, (byte) 0);
    }
    public static Observable<ObjectResponse<BaseModel>> exchangeConversionProp(int product_id, int nonce, long timestamp, String secret) {
        // The fields are set in a different order from the argument list, which has no effect
        // because each one is assigned by name.
        ConversionPropParam param = new ConversionPropParam();
        param.nonce = nonce;
        param.product_id = product_id;
        param.timestamp = timestamp;
        param.secret = secret;
        // The result is typed as the base model, with no endpoint-specific model class.
        ObjectResponse<BaseModel> response = new ObjectResponse<BaseModel>(BaseModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(param, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<BaseModel>> exchangeHongbaoProp(int product_id, int nonce, long timestamp, String secret) {
        // Same steps as exchangeConversionProp, but with the nested HongbaoPropParam instead of
        // ConversionPropParam, which changes only the endpoint annotation in play.
        HongbaoPropParam param = new HongbaoPropParam();
        param.nonce = nonce;
        param.product_id = product_id;
        param.timestamp = timestamp;
        param.secret = secret;
        ObjectResponse<BaseModel> response = new ObjectResponse<BaseModel>(BaseModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(param, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<CashAccountModel>> getCashAccount() {
        // The fieldless CashAccountParam is sent by POST.
        CashAccountParam param = new CashAccountParam();
        ObjectResponse<CashAccountModel> response = new ObjectResponse<CashAccountModel>(CashAccountModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(param, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<IsPhoneBindModel>> checkPhoneBind(String phone) {
        // Only the phone is set; this method puts nothing else into ConversionIsBindPhoneParam.
        ConversionIsBindPhoneParam par = new ConversionIsBindPhoneParam();
        par.phone = phone;
        ObjectResponse<IsPhoneBindModel> response = new ObjectResponse<IsPhoneBindModel>(IsPhoneBindModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<PhoneVoiceCodeModel>> requestPhoneVoiceCode(String phone, String region,
            String secret) {
        // phone, region and secret are copied unchecked before the POST.
        ConversionPhoneVoiceCodeParam par = new ConversionPhoneVoiceCodeParam();
        par.phone = phone;
        par.region = region;
        par.secret = secret;
        ObjectResponse<PhoneVoiceCodeModel> response = new ObjectResponse<PhoneVoiceCodeModel>(PhoneVoiceCodeModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

    public static Observable<ObjectResponse<IsPhoneBindModel>> bindPhone(String request_id, String phone, String code, String secret) {
        // request_id, phone, code and secret are copied field by field, and the result uses the
        // same IsPhoneBindModel type as checkPhoneBind.
        ConversionBindPhoneParam par = new ConversionBindPhoneParam();
        par.request_id = request_id;
        par.phone = phone;
        par.code = code;
        par.secret = secret;
        ObjectResponse<IsPhoneBindModel> response = new ObjectResponse<IsPhoneBindModel>(IsPhoneBindModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestPost(par, response, null, (byte) 0);
    }

}
