/*
 * Request parameters for the "GET_BG_LIST" call built by InkeURLBuilder: a count that defaults to
 * 12, a record id starting at 0 and the live id.
 */
package com.quavatro.cyvozo.business.audio.background.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@URLBuilder.RequestConfig(name = "GET_BG_LIST", builder = InkeURLBuilder::class)
internal class RoomBgParam : ParamEntity() {
    var count: Int = 12;

    var recordid: Int = 0;

    var liveid: String = "";
}
