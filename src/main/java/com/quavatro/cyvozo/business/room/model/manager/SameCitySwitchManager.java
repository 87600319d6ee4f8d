/*
 * Fetches the same-city switch settings from the server once per loadSwitchInfo call and keeps the
 * latest successful result in a lazily created singleton. Callers read it through getSwitchInfo.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import com.quavatro.cyvozo.mechanism.switchinfo.SwitchInfoApi;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchInfoModel;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.functions.Action1;

public class SameCitySwitchManager {
    private static SameCitySwitchManager instance;
    protected SwitchInfoModel switchInfo;

    private SameCitySwitchManager() {
    }

    public static SameCitySwitchManager getInstance() {
        if (instance == null) {
            instance = SameCitySwitchManager.InstanceHolder.instance;
        }

        return instance;
    }

    public void loadSwitchInfo() {
        // The field changes only when the response is non-null, marked success and has data. A
        // failed or empty response keeps the previous value, and errors go to the tagged
        // DefaultSubscriber.
        SwitchInfoApi.requestSwitchInfo().doOnNext(new Action1<ObjectResponse<SwitchResultModel>>() {
            public void call(ObjectResponse<SwitchResultModel> switchResultModelRspInkeDefault) {
                if (switchResultModelRspInkeDefault != null && switchResultModelRspInkeDefault.getData() != null && switchResultModelRspInkeDefault.success) {
                    SameCitySwitchManager.this.switchInfo = switchResultModelRspInkeDefault.getData().info;
                    SameCitySwitchManager.this.setSwitchInfo(SameCitySwitchManager.this.switchInfo);
                }

            }
        }).subscribe(new DefaultSubscriber("initSameCitySwitchInfo()"));
    }

    /**
     * Null until a load succeeds. Because the request is asynchronous, calling right after
     * loadSwitchInfo may still return the old value.
     */
    public SwitchInfoModel getSwitchInfo() {
        return this.switchInfo;
    }

    private void setSwitchInfo(SwitchInfoModel sameCitySwitchInfoModel) {
        this.switchInfo = sameCitySwitchInfoModel;
    }

    private static class InstanceHolder {
        private static final SameCitySwitchManager instance = new SameCitySwitchManager();

        private InstanceHolder() {
        }
    }
}
