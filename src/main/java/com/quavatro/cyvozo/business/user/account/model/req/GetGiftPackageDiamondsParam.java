/*
 * Request parameters for the BIZ_MEMBER_GATHER endpoint, with the URL built by
 * InkeDefaultURLBuilder and one integer type field sent.
 */
package com.quavatro.cyvozo.business.user.account.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "BIZ_MEMBER_GATHER", builder = InkeDefaultURLBuilder.class)
public class GetGiftPackageDiamondsParam extends ParamEntity {
    public int type;
}
