/*
 * Each method builds a new request-parameter object, copies its arguments into the object's public
 * fields, and pairs it with an ObjectResponse typed to the expected model. Both go to the
 * HttpRequester singleton, which is obtained with the global context. Floating-window and ToC
 * lookups are sent as GET, and the two ToB cash red-packet calls as POST. The request methods are
 * package-private, so code outside this package reaches them through RoomNetFacade. Both nested
 * parameter classes carry ApiEndpoint annotations that give the endpoint key and the URL builder.
 */
package com.quavatro.cyvozo.business.commercial.room;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowContainerReqParam;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowReqParam;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.CashRedPacketRequstModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.OpenCashRedPacketRequestModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketRequestParam;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketRequstModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class RoomNetManager {
    //==================================================================================================
    //悬浮窗
    //==================================================================================================
    static Observable<ObjectResponse<FloatingWindowResultModel>> fetchFloatingContainer(String liveid, int publisher, int sex, int lvl, int rank_veri, int from) {

        final FloatingWindowContainerReqParam param = new FloatingWindowContainerReqParam();

        param.liveid = liveid;
        param.publisher = publisher;
        param.sex = sex;
        param.lvl = lvl;
        param.rank_veri = rank_veri;
        // ver is fixed at "10" for both floating-window requests. The caller's from value is sent
        // as bz_type, so it arrives under a different field name.
        param.ver = "10";
        param.bz_type = from;

        // Each call gets a fresh response holder, created with the model class and handed to
        // HttpRequester together with the parameters.
        ObjectResponse<FloatingWindowResultModel> rsp = new ObjectResponse<>(FloatingWindowResultModel.class);
        // Every request in this class passes the same extra arguments, null and (byte) 0. Only the
        // parameter object and the response type change between calls.
        return HttpRequester.getInstance(GlobalContext.getContext()).requestGet(param, rsp, null, (byte) 0);
    }


    static Observable<ObjectResponse<FloatingWindowResultModel>> fetchFloatingWindow(String liveid, int publisher, int sex, int lvl, int rank_veri, int from) {

        // Fills the same fields with the same fixed ver as fetchFloatingContainer. Only the
        // parameter class is different.
        final FloatingWindowReqParam param = new FloatingWindowReqParam();

        param.liveid = liveid;
        param.publisher = publisher;
        param.sex = sex;
        param.lvl = lvl;
        param.rank_veri = rank_veri;
        param.ver = "10";
        param.bz_type = from;

        ObjectResponse<FloatingWindowResultModel> rsp = new ObjectResponse<>(FloatingWindowResultModel.class);
        return HttpRequester.getInstance(GlobalContext.getContext()).requestGet(param, rsp, null, (byte) 0);
    }

    //==================================================================================================
    //ToC
    //==================================================================================================
    static Observable<ObjectResponse<TocRedPacketRequstModel>> fetchTocRedPacket(String live_id) {
        // Only live_id is sent. There are no user or publisher ids, unlike the ToB calls below.
        final TocRedPacketRequestParam param = new TocRedPacketRequestParam();
        param.live_id = live_id;

        ObjectResponse<TocRedPacketRequstModel> rsp = new ObjectResponse<>(TocRedPacketRequstModel.class);
        return HttpRequester.getInstance(GlobalContext.getContext()).requestGet(param, rsp, null, (byte) 0);
    }

    //==================================================================================================
    //TOB
    //==================================================================================================
    static Observable<ObjectResponse<CashRedPacketRequstModel>> fetchCashRedPacket(int uid, int publisher_id, String live_id) {
        final CashRedPacketRequestParam param = new CashRedPacketRequestParam();
        param.live_id = live_id;
        param.uid = uid;
        param.publisher_id = publisher_id;

        ObjectResponse<CashRedPacketRequstModel> rsp = new ObjectResponse<>(CashRedPacketRequstModel.class);
        // POST, where the floating-window and ToC lookups above use GET.
        return HttpRequester.getInstance(GlobalContext.getContext()).requestPost(param, rsp, null, (byte) 0);
    }

    static Observable<ObjectResponse<OpenCashRedPacketRequestModel>> openCashRedPacket(int uid, int publisher_id, String live_id ,long t,String redpacket_code, String captcha) {
        final OpenCashRedPacketRequestParam param = new OpenCashRedPacketRequestParam();
        param.live_id = live_id;
        param.uid = uid;
        param.publisher_id = publisher_id;
        param.t = t;
        param.redpacket_code = redpacket_code;
        param.captcha = captcha;

        ObjectResponse<OpenCashRedPacketRequestModel> rsp = new ObjectResponse<>(OpenCashRedPacketRequestModel.class);
        return HttpRequester.getInstance(GlobalContext.getContext()).requestPost(param, rsp, null, (byte) 0);
    }

    // ==========================================================================================================
    //TOBParam
    // ==============================================================================================================
    @RequestAnnotations.ApiEndpoint(path = "REDPACKET_LEVIN_INFO", builder = InkeDefaultURLBuilder.class)
    public static class CashRedPacketRequestParam extends ParamEntity {
        /**
         * Filled only by fetchCashRedPacket. Its annotation routes it through
         * InkeDefaultURLBuilder under the REDPACKET_LEVIN_INFO key.
         */
        public String live_id;
        public int uid;
        public int publisher_id;
    }

    /**
     * Used only by openCashRedPacket. It repeats the three fields of CashRedPacketRequestParam
     * instead of extending it, and adds t, redpacket_code and captcha.
     */
    @RequestAnnotations.ApiEndpoint(path = "REDPACKET_LEVIN_OPEN", builder = InkeDefaultURLBuilder.class)
    public static class OpenCashRedPacketRequestParam extends ParamEntity {
        public String live_id;
        public int uid;
        public int publisher_id;
        /**
         * A long, unlike the int ids, and copied unchanged from openCashRedPacket.
         */
        public long t;
        public String redpacket_code;
        public String captcha;
    }
}
