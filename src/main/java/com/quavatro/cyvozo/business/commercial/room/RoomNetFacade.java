/*
 * Singleton that forwards floating-window, ToC red-packet and ToB cash red-packet requests to the
 * package-private static methods of RoomNetManager and returns their Rx Observables. Most methods
 * hand back the ObjectResponse wrapper unchanged. fetchTocRedPacket alone maps each response down
 * to its data model, so its subscribers never see the wrapper.
 */
package com.quavatro.cyvozo.business.commercial.room;

import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.CashRedPacketRequstModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.OpenCashRedPacketRequestModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketRequstModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Func1;

public class RoomNetFacade {

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with no explicit
     * locking.
     */
    private static final class SingletonHolder {
        private static final RoomNetFacade INSTANCE = new RoomNetFacade();
    }

    public static RoomNetFacade getInstance() {
        return SingletonHolder.INSTANCE;
    }


    //==================================================================================================
    //悬浮窗
    //==================================================================================================

    public Observable<ObjectResponse<FloatingWindowResultModel>> fetchFloatingContainer(String liveid, int publisher, int sex, int lvl, int rank_veri, int from) {
        return RoomNetManager.fetchFloatingContainer(liveid, publisher, sex, lvl, rank_veri, from);
    }


    /**
     * Takes the same arguments as fetchFloatingContainer, but RoomNetManager builds a
     * FloatingWindowReqParam for it, so the call goes to that parameter class's own endpoint.
     */
    public Observable<ObjectResponse<FloatingWindowResultModel>> fetchFloatingWindow(String liveid, int publisher, int sex, int lvl, int rank_veri, int from) {
        return RoomNetManager.fetchFloatingWindow(liveid, publisher, sex, lvl, rank_veri, from);
    }








    //==================================================================================================
    //ToC
    //==================================================================================================

    public Observable<TocRedPacketRequstModel> fetchTocRedPacket(String live_id) {
        // Unlike the other methods, this unwraps the response. Each emitted object is cast to
        // ObjectResponse and replaced by its getData(), so subscribers get only the model and
        // cannot check the response's success status.
        Observable<TocRedPacketRequstModel> observable =
                RoomNetManager.fetchTocRedPacket(live_id)
                        .map(new Func1<Object, TocRedPacketRequstModel>() {
                            @Override
                            public TocRedPacketRequstModel call(Object obj) {
                                return toTocRedPacketModel((ObjectResponse<TocRedPacketRequstModel>) obj);
                            }

                            public TocRedPacketRequstModel toTocRedPacketModel(ObjectResponse<TocRedPacketRequstModel> rsp) {
                                return rsp.getData();
                            }
                        });
        return observable;
    }



    //==================================================================================================
    //ToB
    //==================================================================================================

    public Observable<ObjectResponse<CashRedPacketRequstModel>> fetchCashRedPacket(int uid, int publisher_id, String live_id) {
        // The uid, publisher_id and live_id are passed through as given. RoomNetManager sends this
        // one as POST.
        return RoomNetManager.fetchCashRedPacket(uid, publisher_id, live_id);
    }

    /**
     * t, redpacket_code and captcha are forwarded unchanged and sent by POST together with the
     * three ids.
     */
    public Observable<ObjectResponse<OpenCashRedPacketRequestModel>> openCashRedPacket(int uid, int publisher_id, String live_id, long t,String redpacket_code, String captcha) {
        return RoomNetManager.openCashRedPacket(uid, publisher_id, live_id, t ,redpacket_code,captcha);
    }

}
