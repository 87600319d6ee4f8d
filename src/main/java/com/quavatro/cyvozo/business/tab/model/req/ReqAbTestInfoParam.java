/*
 * Request parameters for the AB_TEST endpoint; testid and uid start null and must be filled by the
 * caller, while ip, level and gender default to empty strings.
 */
package com.quavatro.cyvozo.business.tab.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "AB_TEST", builder = InkeDefaultURLBuilder.class)
public class ReqAbTestInfoParam extends ParamEntity {
    public String testid;
    public String uid;//用户id
    public String client_ip = "";//用户当前ip
    public String level = "";//用户等级
    public String gender = "";//用户性别
}
