/*
 * Event carrying a list of CommonAction items; the constructor stores the given list reference
 * without copying it.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.event;

import com.quavatro.cyvozo.business.room.entity.roomparam.CommonAction;

import java.util.List;

/**
 * 包含拉取的CommonAction的list，以便事件中传递
 *
 */
public class ActionListEvent {

    public List<CommonAction> actions;

    public ActionListEvent(List<CommonAction> pendants) {
        this.actions = pendants;
    }
}
