package com.quavatro.cyvozo.business.audio.background.model

import com.quavatro.cyvozo.mechanism.http.HttpRequests
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.Observable

/**
 * The room background list requests.
 */
internal object RoomBgModel {

    /**
     * One page of backgrounds for the room, after the record recordId (0: from the start). The
     * page number is only the caller's count; the server pages by recordId.
     */
    fun reqRoomBgListData(liveId: String, page: Int, recordId: Int): Observable<BeanResponse<RoomBgListModel>> {
        val params = RoomBgParam()
        params.liveid = liveId
        params.recordid = recordId

        // 最后一个参数 0：不缓存
        return HttpRequests.send(params, BeanResponse(RoomBgListModel::class.java), null, 0)
    }
}
