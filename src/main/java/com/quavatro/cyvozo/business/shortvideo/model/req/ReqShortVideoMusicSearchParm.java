/*
 * Parameters for the FEED_MUSIC_SEARCH endpoint: a query string, null by default, plus start and
 * limit, which default to 0.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEED_MUSIC_SEARCH", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqShortVideoMusicSearchParm extends ParamEntity {

	public String query;
	public int start;
	public int limit;
	
}
