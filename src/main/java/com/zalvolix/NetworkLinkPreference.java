/*
 * Java side of a native library that chooses preferred links for live streams. The static block
 * loads the library when the class initializes, which happens before any native method here can
 * run.
 */
package com.zalvolix;

import java.util.ArrayList;

public class NetworkLinkPreference {
    //根据直播流的url生成新的url。
    public static native String rebuildStreamURL(String newHost, String originURL);

    //设置 userId
    public static native void settingUserId(String uid);
    //判断当前网络是否切换(内部函数)
    public static native void networkChanged(int netCode);

    //获取直播间链路优选的结果。
    public static native InkeLinkInfo getOptimalLinkResult(String liveRoomID);
    //设置线上服务器地址。
    public static native void settingInkeServer(String serverAddress);
    //清除缓存(涉及到网络方面的设置的时候，请调用一下这个接口)
    public static native void cleanCache();
    //设置ping的开关。
    public static native void setPingSwitchState(boolean state);

    //获取视频流的地址属于的哪条链路。
    public static native int probeStreamURL(String[] streamURLArray);

    //获取视频流的地址属于的哪条链路。 对视频流的主备流地址过滤后
    public static int inkeProbeLiveStream(String[] aMasterAndSlaveArray){
        // Keeps only non-empty addresses that contain both a question mark and ikDnsOp= before
        // probing. For example, from {null, "a?x=1", "b?ikDnsOp=2"} only the third address is
        // passed on. If no address qualifies, the native probe receives an empty array.
        ArrayList<String> tempArray = new ArrayList<>();
        for (String address : aMasterAndSlaveArray){
            if (address == null || address.isEmpty()){
                continue;
            }
            if (!address.contains("?") || !address.contains("ikDnsOp=")){
                continue;
            }
            tempArray.add(address);
        }
        return probeStreamURL(tempArray.toArray(new String[0]));
    }

    static{
        System.loadLibrary("NetworkLinkPreference");
    }
}
