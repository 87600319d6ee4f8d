/*
 * Request parameters for the CONVERSION_HISTORY endpoint, URL built by InkeDefaultURLBuilder;
 * start and count are ints that stay 0 unless set.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 兑换历史记录-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_HISTORY", builder = InkeDefaultURLBuilder.class)
public class ConversionHistoryParam extends ParamEntity {

    public int start;
    public int count;
}
