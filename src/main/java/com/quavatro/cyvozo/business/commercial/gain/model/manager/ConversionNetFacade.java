/*
 * Static pass-through layer for the conversion requests: every public method forwards its
 * arguments unchanged to the ConversionNetManager method of the same name and returns that
 * method's Observable as is. No state is held here and nothing is checked or transformed. The
 * parameter order, the choice of GET or POST and the request classes are all decided in
 * ConversionNetManager. Several methods take the same arguments but reach different request
 * classes in the manager, so the method chosen here, not the arguments, selects the endpoint.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.manager;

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
import com.quavatro.cyvozo.business.user.account.entity.IsPhoneBindModel;
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 兑换接口对外的接口门面
 */
public class ConversionNetFacade {

    /**
     * 查询兑换汇率
     * @return Observable<ObjectResponse<ConversionRateModel>>
     */
    public static Observable<ObjectResponse<ConversionRateModel>> getConversionRate() {
        // Forwarded to a parameterless GET in the manager.
        return ConversionNetManager.getConversionRate();
    }

    /**
     * Forwarded to a parameterless GET in the manager, with the result typed as
     * ConversionIsBindModel.
     */
    public static Observable<ObjectResponse<ConversionIsBindModel>> getConversionIsBind() {
        return ConversionNetManager.getConversionIsBind();
    }

    /**
     * 获取兑换令牌
     * @param nonce
     * @param timestamp
     * @param secret
     * @return Observable<ObjectResponse<ConversionTokenModel>>
     */
    public static Observable<ObjectResponse<ConversionTokenModel>> fetchConversionToken(int nonce, long timestamp, String secret) {
        // nonce, timestamp and secret are copied into the request object's fields of the same
        // names and sent by POST; nothing on this path validates them.
        return ConversionNetManager.fetchConversionToken(nonce, timestamp, secret);
    }

    /**
     * 获取兑换金额
     * @param nonce
     * @param timestamp
     * @param secret
     * @return Observable<ObjectResponse<ConversionMoneyModel>>
     */
    public static Observable<ObjectResponse<ConversionMoneyModel>> fetchConversionMoney(int nonce, long timestamp, String secret) {
        // Takes the same three arguments as fetchConversionToken, but the manager puts them into a
        // different request class, so only the method called decides which endpoint receives them.
        return ConversionNetManager.fetchConversionMoney(nonce, timestamp, secret);
    }

    /**
     * 绑定微信
     */
    public static Observable<ObjectResponse<ConversionBindResultModel>> bindWeChat(String unionid, String name, String image, String secret) {
        // The four strings are forwarded in this order and assigned by name in the manager;
        // swapping two arguments at a call site would send the values under the wrong fields
        // without any error.
        return ConversionNetManager.bindWeChat(unionid, name, image, secret);
    }

    /**
     * 查询兑换列表
     * @return Observable<ObjectResponse<ConversionPointListModel>>
     */
    public static Observable<ObjectResponse<ConversionPointListModel>> getConversionPointList() {
        // GET with no arguments; shares its result type with getCashConversionList and
        // getConversionRoomList.
        return ConversionNetManager.getConversionPointList();
    }

    /**
     * Returns the same ConversionPointListModel type as getConversionPointList, but the manager
     * sends it by POST through the nested CrashConversionListParam class.
     */
    public static Observable<ObjectResponse<ConversionPointListModel>> getCashConversionList() {
        return ConversionNetManager.getCashConversionList();
    }

    /**
     * Same result type as the two list methods above, sent by GET with ConversionRoomListParam.
     */
    public static Observable<ObjectResponse<ConversionPointListModel>> getConversionRoomList() {
        return ConversionNetManager.getConversionRoomList();
    }
    

    /**
     * 兑换礼物
     * @param product_id
     * @param nonce
     * @param timestamp
     * @param secret
     * @return Observable<ObjectResponse<BaseModel>>
     */
    public static Observable<ObjectResponse<BaseModel>> exchangeConversionProp(int product_id, int nonce, long timestamp, String secret) {
        // Same four arguments and BaseModel result as exchangeHongbaoProp; the manager fills
        // ConversionPropParam here.
        return ConversionNetManager.exchangeConversionProp(product_id, nonce, timestamp, secret);
    }

    /**
     * Counterpart of exchangeConversionProp with identical arguments, but the manager fills
     * HongbaoPropParam, whose endpoint annotation is CASH_CONVERSION_CASH_PROP.
     */
    public static Observable<ObjectResponse<BaseModel>> exchangeHongbaoProp(int product_id, int nonce, long timestamp, String secret) {
        return ConversionNetManager.exchangeHongbaoProp(product_id, nonce, timestamp, secret);
    }

    /**
     * Parameterless POST with the result typed as CashAccountModel.
     */
    public static Observable<ObjectResponse<CashAccountModel>> getCashAccount() {
        return ConversionNetManager.getCashAccount();
    }

	/**
	 * The result type comes from the user account entity package and is shared with bindPhone.
	 */
	public static Observable<ObjectResponse<IsPhoneBindModel>> checkPhoneBind(String phone) {
        return ConversionNetManager.checkPhoneBind(phone);
    }

    /**
     * phone, region and secret are sent together in one POST.
     */
    public static Observable<ObjectResponse<PhoneVoiceCodeModel>> requestPhoneVoiceCode(String phone, String region,
            String secret) {
        return ConversionNetManager.requestPhoneVoiceCode(phone, region,secret);
    }

    /**
     * request_id, phone, code and secret are assigned by name into ConversionBindPhoneParam; the
     * result type matches checkPhoneBind.
     */
    public static Observable<ObjectResponse<IsPhoneBindModel>> bindPhone(String request_id, String phone, String code,
            String secret) {
        return ConversionNetManager.bindPhone(request_id, phone,code,secret);
    }

    /**
     * start and count are forwarded unchanged into the nested HongbaoHistoryParam, with no range
     * check on this path.
     */
    public static Observable<ObjectResponse<ConversionHistoryListModel>> fetchConversionHistory(int start, int count) {
        return ConversionNetManager.fetchConversionHistory(start, count);
    }
    /**
     * 获取兑换记录接口
     */
    public static Observable<ObjectResponse<PointToCoinHistoryListModel>> getPointToCoinHistory() {
        // Parameterless POST through the nested PointToCoinHistoryParam.
        return ConversionNetManager.getPointToCoinHistory();
    }
    /**
     * 获取兑换信息接口
     */
    public static Observable<ObjectResponse<CashMoneyNewModel>> getCashMoneyNew() {
        // Parameterless POST through the nested CaseMoneyNewParam, typed as CashMoneyNewModel.
        return ConversionNetManager.getCashMoneyNew();
    }

}
