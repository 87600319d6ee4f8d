/*
 * Collects entering-room effect events in a LinkedList, appending at the tail, and hands callers
 * the live list rather than a copy.
 */
package com.cyvozo.gift.enterroom.effects;

import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.enterroom.EnterRoomContract;

import java.util.LinkedList;
import java.util.List;

public class EffectsController implements EnterRoomContract.Controller {
    private final int maxSize = 200;//消息列表最大长度
    private LinkedList<EnterRoomEvent> events; // 当前进场消息集
    private int count = 0;

    public EffectsController() {
        events = new LinkedList<>();
    }

    /*添加进场动效事件，如果越界则移除最后一条*/
    @Override
    public void addEvent(EnterRoomEvent enterRoomEffectsEvent) {
        // Once count exceeds 200, the tail element is removed before appending, so the size peaks
        // at 201. For example, add number 202 finds count at 201, removes one and adds one.
        if (count > maxSize) {
            events.removeLast();
            count--;
        }

        events.add(enterRoomEffectsEvent);
        count++;
    }

    //目前所有进场动效事件集合
    @Override
    public List getEnterRooms() {
        return events;
    }

    @Override
    public int getCount() {
        return events != null ? events.size() : 0;
    }
}
