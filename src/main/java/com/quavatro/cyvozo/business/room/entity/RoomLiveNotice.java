/*
 * Floating room notice with an action type, background color, stay time, colored text segments,
 * link data, white and black lists, and the related live.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomLiveNotice implements Serializable {

    public int type;
    public int actionType;//1:开播 2:机器人 3:结束直播

    public String bgColor; // 背景颜色
    public int stayTime;  //停留时间 (0为永久飘窗)
    public ArrayList<ConColor> contentAndColor; //对应的文案和字体颜色
    public String href; //需要链接中的数据可以通过改字段自己传
    public ArrayList<String> whiteList;//需要用到的别的参数的白名单
    public ArrayList<Integer> blackList; //根据状态设置的黑名单
    public LiveModel live;

    /**
     * One entry of contentAndColor.
     */
    public static class ConColor {
        public String c;
        public String cl;
    }
}
