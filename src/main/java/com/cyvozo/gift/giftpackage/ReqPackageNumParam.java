/*
 * Request parameter entity for the endpoint registered under URL key GET_TREASURE, whose URL is
 * built by InkeDefaultURLBuilder from this annotation.
 */
package com.cyvozo.gift.giftpackage;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "GET_TREASURE")
public class ReqPackageNumParam extends ParamEntity {
    public int package_id;//礼物包对应的id
    public int performer_uid;//本场直播对应的房主uid

}
