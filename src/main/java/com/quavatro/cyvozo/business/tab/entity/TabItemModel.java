/*
 * Serializable tab list entry. TabListPresenter.refresh overwrites position with a 1-based index,
 * so any value set earlier does not survive a refresh.
 */
package com.quavatro.cyvozo.business.tab.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.io.Serializable;

public class TabItemModel implements Serializable {

    private static final long serialVersionUID = 1L;
    //直播
    public LiveModel live;
    public long live_expire_time;
    /**
     * Starts at 0 unless it is assigned.
     */
    public int type = 0;
    //标题
    public String title;
    //显示在第几位
    public int position;
    //推荐的位置
    public int recommendPosition;
    public long startTime;
}
