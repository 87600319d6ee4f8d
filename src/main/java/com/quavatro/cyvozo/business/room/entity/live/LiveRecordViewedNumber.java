/*
 * Carries one viewer count in a public field, and toString prints it in a fixed form.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 查看录播倒计时时参与人数
 */
public class LiveRecordViewedNumber extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int viewed_num;

    /**
     * Example: viewed_num 12 prints as LiveRecordViewedNumber{viewed_num=12}.
     */
    @Override
    public String toString() {
        return "LiveRecordViewedNumber{" +
                "viewed_num=" + viewed_num +
                '}';
    }
}
