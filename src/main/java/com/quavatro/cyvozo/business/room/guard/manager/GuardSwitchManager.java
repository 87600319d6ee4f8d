/*
 * Process-wide holder of the in-room guard on/off switch. loadSwitch fetches switch info and
 * updates a flag that isSwitchOpen reads. The flag stays false until a successful response sets
 * it.
 */
package com.quavatro.cyvozo.business.room.guard.manager;

import com.quavatro.cyvozo.mechanism.switchinfo.SwitchInfoApi;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.functions.Action1;

/**
 *  房内守护开关总逻辑
 */

public class GuardSwitchManager {


	private GuardSwitchManager(){}

	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static GuardSwitchManager instance = new GuardSwitchManager();

	public static GuardSwitchManager getInstance(){
		return instance;
	}

	private boolean switchOpen = false;

	/**
	 * 拉取房内守护开关状态
	 */
	public void loadSwitch(){
		SwitchInfoApi.requestSwitchI().doOnNext(new Action1<ObjectResponse<SwitchResultModel>>() {
			@Override
			public void call(ObjectResponse<SwitchResultModel> rsp) {
				// Failed or empty responses leave switchOpen at its previous value instead of
				// resetting it.
				if (rsp != null && rsp.getResultEntity() != null && rsp.isSuccess()) {
					SwitchResultModel switchResultModel = rsp.getResultEntity();
					if(switchResultModel.info != null && switchResultModel.info.isOpen()) {
						switchOpen = true;
					}else {
						switchOpen = false;
					}
				}
			}
		}).subscribe(new DefaultSubscriber("GuardSwitchDataManager"));
	}

	public boolean isSwitchOpen(){
		return switchOpen;
	}

}
