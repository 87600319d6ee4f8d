/*
 * Holds the bag request parameter classes, whose RequestConfig annotation names the endpoint and
 * URL builder, and sends the bag list request as a GET through RequestSender.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class PackersNetManager {

    /**
     * Only the from value is set; the response is parsed into PackersListModel and left wrapped in
     * BeanResponse for the caller to check.
     */
    public static Observable<BeanResponse<PackersListModel>> fetchPackersList(int from) {
        ReqPackersListModelParam param = new ReqPackersListModelParam();
        param.from = from;
        BeanResponse<PackersListModel> rsp = new BeanResponse<PackersListModel>(
                PackersListModel.class);
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(param, rsp, null,
                (byte) 3);
    }

    @URLBuilder.RequestConfig(name = "BUBBLE_BAG", builder = InkeDefaultURLBuilder.class)
    private static class ReqPackersListModelParam extends ParamEntity {
        int from;
    }

    /**
     * Parameter set for the BAG_ITEM_EQUIP request, carrying uid, item id, source type, action and
     * from.
     */
    @URLBuilder.RequestConfig(name = "BAG_ITEM_EQUIP", builder = InkeDefaultURLBuilder.class)
    private static class ReqEquipParam extends ParamEntity {
        int uid;
        int item_id;
        int src_type;
        int action;
        int from;
    }
}
