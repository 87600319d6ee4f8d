/*
 * Holds the on/off switch for the audio-only module in one process-wide instance. The flag starts
 * enabled. loadSwitchInfo fetches the server setting in the background and, on the main thread,
 * overwrites the flag once a usable reply arrives.
 */
package com.quavatro.cyvozo.business.audio;

import com.quavatro.cyvozo.mechanism.switchinfo.SwitchInfoApi;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 纯音频模块总开关
 */

public class AudioLiveSwitchManager {
    private static final AudioLiveSwitchManager instance = new AudioLiveSwitchManager();


    public static AudioLiveSwitchManager getInstance(){
        return instance;
    }

    /**
     * Starts as true, so the module stays on until a reply says otherwise, and stays on if the
     * request fails.
     */
    private boolean enabled = true;

    private AudioLiveSwitchManager(){}

    public void loadSwitchInfo(){
        SwitchInfoApi.requestByType("")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<SwitchResultModel>>() {
                    @Override
                    public void call(ObjectResponse<SwitchResultModel> objectResponse) {
                        handleResponse(objectResponse);
                    }

                    void handleResponse(ObjectResponse<SwitchResultModel> rsp) {
                        // A null reply, missing data, an unsuccessful response or missing info
                        // leaves the flag as it was.
                        if (rsp != null && rsp.getData() != null && rsp.success) {
                            SwitchResultModel switchResultModel = rsp.getData();
                            if (switchResultModel.info != null) {
                                // Only the exact string "1" enables. "0", null or any other value
                                // disables.
                                enabled = "1".equals(switchResultModel.info.is_valid);
                            }
                        }
                    }
                })
                .subscribe(new DefaultSubscriber<ObjectResponse<SwitchResultModel>>("AudioLiveSwitchManager loadIfNeed()"));
    }

}
