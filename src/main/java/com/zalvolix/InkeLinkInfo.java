package com.zalvolix;

/**
 * The result of the native link choice for a live stream: the best server's ip, how sure the
 * choice is (an InkeOptimalLevel ordinal) and the ping details behind it.
 */
public class InkeLinkInfo {
    public String optimalIp = "";
    public int optimalLevel;
    public String pingDebugInfo = "";
}
