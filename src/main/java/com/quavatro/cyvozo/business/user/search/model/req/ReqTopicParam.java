/*
 * Holds gender and location values for a request annotated with FEED_SEARCH_TOPIC, built by
 * InkeURLBuilder rather than InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.Request(urlKey = "FEED_SEARCH_TOPIC", builder = InkeURLBuilder.class)
public class ReqTopicParam extends ParamEntity {
    /**
     * As an int, gender is 0 until a caller sets it.
     */
    public int gender;
    public String latitude;
    public String location;
    public String longitude;
}
