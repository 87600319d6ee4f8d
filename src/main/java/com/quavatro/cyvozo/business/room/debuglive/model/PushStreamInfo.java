/*
 * Holds display strings for one push-status snapshot, filled by DebugRateView.updatePushStatus and
 * rendered as labelled multi-line text by toString. Every field is a string, so numbers arrive
 * already formatted by the caller, for example codeBitRrate as "800K/S".
 */
package com.quavatro.cyvozo.business.room.debuglive.model;

import java.io.Serializable;

/**
 * 数据模型类
 */
public class PushStreamInfo implements Serializable {
    public String playSize;//视频画面尺寸
    public String pushSize;//推流画面尺寸
    public String codeFrameRate;//编码帧率
    public String pushFrameRate;//推流帧率
    public String codeBitRrate;//编码码率
    public String transBitRate;//传输码率

    public String totalTime;//推流累计时长
    public String host;//推流域名
    public String ip;//service ip
    public String preference;//优选状态

    public String faceLift;//瘦脸开启
    public String largeEye;//大眼开启
    public String exposureValue;//曝光度
    public String exposurePoint;//曝光点

    public String logInfo;//日志
    public String pkEvent;//PKEvent
    public String liveId;//liveid

    public String model;//机型
    public String system;//系统


    public String clientVersion;//客户端版本


    @Override
    public String toString() {
        // Unset fields print as "null". playSize appears under the width-height label and pushSize
        // under the capture width-height label, and pushFrameRate under the capture frame-rate
        // label, so the labels follow how DebugRateView fills them rather than the field names.
        String s = "";
        s += ("机型:" + model + "\n系统:" + system + "  客户端:" + clientVersion);
        s += ("\n宽高:" + playSize + "  编码码率:" + codeBitRrate + "  传输码率:" + transBitRate);
        s += ("\n编码帧率:" + codeFrameRate + "  采集帧率:" + pushFrameRate + "  推流累积时长:" + totalTime);
        s += ("\n域名:" + host + "  IP:" + ip + "  优选:" + preference);
        s += ("\n采集宽高:" + pushSize + "  瘦脸开启:" + faceLift + "  大眼开启:" + largeEye);
        s += ("\n曝光值:" + exposureValue + "  曝光点:" + exposurePoint + "  日志:" + logInfo);
        s += ("\nPKEvent:" + pkEvent + "  liveId:" + liveId);
        return s;
    }
}
