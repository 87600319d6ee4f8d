/*
 * Parameters for the LIVE_SHARE_ADDR endpoint, covering both share kinds chosen by type; no field
 * has a default, so strings start null and numbers 0.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_SHARE_ADDR", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqShareAddrParam extends ParamEntity {
    public long feedid;
    public String topic;        //ref参数,结合笔记内容修改
    public String share_addr;   //分享信息中的分享地址
    public String screen_addr;  //分享直播间时需要的直播间地址
    public int type;            // 分享类型 1:分享直播间 2:分享笔记
    public String liveid;
    public int creator;
    public String user_name;
    public String creator_name;
    public String topic_name;
    public int topic_id;
}
