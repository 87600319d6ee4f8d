/*
 * Serializable push payload describing one advertising red packet task. RoomAdRedPacketView reads
 * it to pick texts, images, dialog content and how long to stay on screen.
 */
package com.cyvozo.gift.floating.packet;

import java.io.Serializable;

public class RoomAdRedPacketPushModel implements Serializable {
    public int uid;//task 发出的用户
    public String liveid;//task 所在房间id

    /**
     * The view treats et - st as seconds: |et - st| times 1000 becomes the auto-hide delay in
     * milliseconds, so st 100 and et 160 give 60000.
     */
    public long st;//task 开始时间
    public long et;//task 结束时间

    public String tid;//task唯一标识，判断消息是否重复发送
    public String pre_c;//task 倒计时前文案
    public String c;//task 展示的任务内容
    /**
     * Shown as the creator's leave dialog title, with pop_c as its body.
     */
    public String pop_t;
    //最终弹窗的title
    public String pop_c;//最终弹窗文案
    public int total;//总红包个数
    public int recv_num;//被抢的红包个数
    public int finish;//任务最终结束的状态-1：领取失败；0：未产生最佳领取者，1：已经产生最佳领取者

    public String url;
    //广告跳转地址
    public String icon;
    //红包的icon
    public String image;
    //展示的图片
    public String button;
    //按钮的样式
    public String s_c;
    //领取成功的文案
    public String f_c;
    //领取失败的文案
    public String h5_t;
    //活动H5的title，点击弹出时的标题

    @Override
    public String toString() {
        // Dumps every field between two runs of equals signs.
        return "RoomAdRedPacketPushModel{" +
                "================================" +
                "uid=" + uid +
                ", liveid='" + liveid + '\'' +
                ", st=" + st +
                ", et=" + et +
                ", tid='" + tid + '\'' +
                ", pre_c='" + pre_c + '\'' +
                ", c='" + c + '\'' +
                ", pop_t='" + pop_t + '\'' +
                ", pop_c='" + pop_c + '\'' +
                ", total=" + total +
                ", recv_num=" + recv_num +
                ", finish=" + finish +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", image='" + image + '\'' +
                ", button='" + button + '\'' +
                ", s_c='" + s_c + '\'' +
                ", f_c='" + f_c + '\'' +
                ", h5_t='" + h5_t + '\'' +
                "================================" +
                '}';
    }
}
