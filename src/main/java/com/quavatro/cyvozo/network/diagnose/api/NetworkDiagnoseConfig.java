package com.quavatro.cyvozo.network.diagnose.api;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * What the network check runs, from the app config network_diagnose_config_android_cj: the hosts
 * to ping (how often, how far apart), whether to measure the CPU, the hosts to trace and the files
 * to download with their limits.
 */
public class NetworkDiagnoseConfig implements ProguardKeep {
    public List<String> ping_list;
    public int ping_times;
    public int ping_interval;
    public int cpu_freq;
    public List<String> trace_route_list;
    public List<HttpList> http_download_list;

    public static class HttpList implements ProguardKeep {
        public String url;
        public int max_speed;
        public int max_data_size;
        public int max_duration;
    }
}
