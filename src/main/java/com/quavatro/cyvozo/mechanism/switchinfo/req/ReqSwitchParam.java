/*
 * Request parameters for the SWITCH_INFO endpoint. The annotation picks InkeDefaultURLBuilder to
 * build the URL and marks the request as needing a signature. The public fields carry the values
 * SwitchInfoApi fills in.
 */
package com.quavatro.cyvozo.mechanism.switchinfo.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "SWITCH_INFO",
    urlBuilder = InkeDefaultURLBuilder.class, needSign = true)
public class ReqSwitchParam extends ParamEntity {

    /**
     * SwitchInfoApi only builds this object when switch_type is non-empty.
     */
    public String switch_type;
    public String client_ip;
    public String level;
    public String gender;
    public String jd_type;

    @Override
    public String toString() {
        return "ReqSwitchParam{" +
            "switch_type='" + switch_type + '\'' +
            ", client_ip='" + client_ip + '\'' +
            ", level='" + level + '\'' +
            ", gender='" + gender + '\'' +
            ", jd_type='" + jd_type + '\'' +
            '}';
    }
}
