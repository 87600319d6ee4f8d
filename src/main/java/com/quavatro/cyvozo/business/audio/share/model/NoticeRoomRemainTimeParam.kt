/*
 * Parameter entity for the in-room remaining-count query; unlike the fan-wide query it names a
 * different request and carries the room's liveId.
 */
package com.quavatro.cyvozo.business.audio.share.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

//房间内通知剩余粉丝-收藏数目请求 结构体

@URLBuilder.RequestConfig(name = "COLLECT_GET_RESIDUE", builder = InkeURLBuilder::class)
//一键通知剩余粉丝请求参数
internal class NoticeRoomRemainTimeParam : ParamEntity() {
    
    var liveId = ""
}
