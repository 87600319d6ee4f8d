/*
 * Exposes the FloatingApi calls through one lazily created shared instance. The two red-packet
 * methods hand back the API's Observable as is, still wrapped in ObjectResponse. The gift package
 * method maps each response to its data, so callers get the model alone.
 */
package com.cyvozo.gift.floating;

import com.cyvozo.gift.floating.packet.model.AdRedPacketResultModel;
import com.cyvozo.gift.giftpackage.RoomGiftPackageModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Func1;

public class FloatingRepository {


    /**
     * Volatile is needed for the double-checked locking below, so that no thread sees a reference
     * to a half-built instance.
     */
    private static volatile FloatingRepository instance;

    public static FloatingRepository getInstance() {
        // double-check locking creates thread-safe singleton with late loading
        if (instance == null) {
            synchronized (FloatingRepository.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null)
                {instance = new FloatingRepository();
                }
            }
        }
        return instance;
    }

    public Observable<ObjectResponse<AdRedPacketResultModel>> respondAdRedPacket(String liveId, String tid, int agree) {
        return FloatingApi.sendAgreeAdRedPacket(liveId, tid, agree);
    }

    public Observable<ObjectResponse<AdRedPacketResultModel>> fetchAdRedPacket(String liveId, String tid) {
        return FloatingApi.sendGetAdRedPacket(liveId, tid);
    }

    /**
     * 拉取礼包数量
     */
    public Observable<RoomGiftPackageModel> fetchRoomGiftPackage(int creatorUid) {
        // The map drops the ObjectResponse wrapper, so subscribers get only getData() and none of
        // the wrapper's other fields.
        Observable<RoomGiftPackageModel> observable = FloatingApi.requestGiftPackage(creatorUid).map(new Func1<ObjectResponse<RoomGiftPackageModel>, RoomGiftPackageModel>() {
            @Override
            public RoomGiftPackageModel call(ObjectResponse<RoomGiftPackageModel> objectResponse) {
                return objectResponse.getData();
            }
        });
        return observable;
    }
}
