/*
 * Builds a parameter entity and passes it to HttpRequests, returning an Observable of a typed
 * BeanResponse for each of three share-notice queries. Each call builds a fresh parameter object
 * and passes 0 as the last argument, which the existing comments mark as no caching.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.HttpRequests
import com.quavatro.cyvozo.network.http.response.BeanResponse
import rx.Observable

/**
 * 分享通知主播
 * */
internal object ShareNoticeModel {

    /**
     * 一键通知主播-剩余粉丝-收藏数目
     */
    fun fetchRemainTime(): Observable<BeanResponse<NoticeRemainTime>> {
        // Takes no room id, so the request is identified only by its annotated config.
        val params = NoticeFansRemainTimeParam()

        // 最后一个参数 0：不缓存
        return HttpRequests.send(params, BeanResponse(NoticeRemainTime::class.java), null, 0)
    }

    /**
     * 房间分享剩余粉丝
     */
    fun fetchRoomRemainTime(liveId: String): Observable<BeanResponse<NoticeRemainTime>> {
        val params = NoticeRoomRemainTimeParam()
        // The room id must be set before the params object is handed to HttpRequests.
        params.liveId = liveId

        // 最后一个参数 0：不缓存
        return HttpRequests.send(params, BeanResponse(NoticeRemainTime::class.java), null, 0)
    }

    /**
     * 一键通知粉丝
     */
    fun fetchFansNotice(liveId: String): Observable<BeanResponse<NoticeFans>> {
        val params = NoticeFansParam()
        params.liveId = liveId

        // 最后一个参数 0：不缓存
        return HttpRequests.send(params, BeanResponse(NoticeFans::class.java), null, 0)
    }
}
