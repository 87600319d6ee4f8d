/*
 * Static wrappers that forward diagnostic steps to an InkeNetInspector: batch ping, an HTTP
 * download test driven by one config entry, a CPU frequency check, and starting or ending NIC
 * speed monitoring. The class holds no state, so the caller owns the inspector and decides the
 * call order.
 */
package com.quavatro.cyvozo.network.diagnose.inspect;

import com.wellara.inkenetinspector.InkeNetInspector;
import com.quavatro.cyvozo.base.utils.guava.ReferenceUtils;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;

import java.util.ArrayList;

/**
 * 包装NetInspector中批量的诊断过程
 */
public class NetInspectorHelper {

    /**
     * 批量ping
     * @param inkeNetInspector netinspector
     * @param hosts hosts
     * @param pingTimes 每次ping包发送个数
     * @param pingInterval 每次ping的间隔
     */
    public static void startPing(InkeNetInspector inkeNetInspector, ArrayList hosts, int pingTimes, int
            pingInterval) {
        // pingInterval must be positive before pingAll runs; pingTimes and hosts are passed
        // through unchecked.
        ReferenceUtils.checkArgument(pingInterval > 0);
        inkeNetInspector.pingAll(hosts, pingTimes, pingInterval);
    }

    /**
     * 封装HTTP检测
     */
    public static void startHttpDownload(InkeNetInspector inkeNetInspector, NetworkDiagnoseConfig.HttpList httpList) {
        // Each limit is taken directly from the HttpList fields, so that config entry fully
        // defines the download test.
        inkeNetInspector.startHttpDownload(httpList.url, httpList.max_speed, httpList.max_data_size, httpList
                .max_duration);
    }


    /**
     * 开始检测
     */
    public static void startCpuFreq(InkeNetInspector inkeNetInspector) {
        inkeNetInspector.startCpuFreqCheck();
    }

    /**
     * 停止检测
     */
    public static void prepare(InkeNetInspector inkeNetInspector) {
        // Despite its name, prepare begins NIC speed monitoring.
        inkeNetInspector.beginNicSpeedMonitor();
    }

    /**
     * 取消检测
     */
    public static void stop(InkeNetInspector inkeNetInspector) {
        // Ends the NIC speed monitoring that prepare began.
        inkeNetInspector.endNicSpeedMonitor();
    }

}
