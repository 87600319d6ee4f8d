/*
 * Request parameters for the endpoint registered under the ROOM_BTN_SHOW_CHECK URL key, with its
 * URL built by InkeDefaultURLBuilder. The fields share names with the load-call arguments, plus
 * ver.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "ROOM_BTN_SHOW_CHECK", urlBuilder = InkeDefaultURLBuilder.class)
public class FloatingWindowContainerReqParam extends ParamEntity {
    public String liveid;
    public int publisher;
    public int sex;
    public int lvl;
    public int rank_veri;
    public int bz_type;
    public String ver;
}
