/*
 * Requests join-room privilege data for the current live model and reports each entry to a caller.
 * fetchJoinPrivileges subscribes to the network call and drops failed or empty responses through
 * hasPrivilegeData. For every non-null entry it stores the entry's privilege in a field and passes
 * the uid and that privilege to the callback. runPendingActions later returns whichever privilege
 * was stored last.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.entity.JoinRoomPrivilegeModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.functions.Action2;

public class JoinPrivilegeModule extends BaseRoomModule {
    /**
     * Holds the privilege of the last non-null entry handled, and stays null until a response with
     * data arrives.
     */
    private PrivilegeModel privilegeModel;

    public JoinPrivilegeModule(@NonNull final RoomFragment fragment) {
        super(fragment);
    }

    public PrivilegeModel runPendingActions() {
        return this.privilegeModel;
    }

    public void fetchJoinPrivileges(@NonNull final Action2<Integer, PrivilegeModel> callback) {
        // The subscription is wrapped as a Runnable that unsubscribes it, and that Runnable is
        // handed to addPendingAction.
        this.addPendingAction(
                SubscriptionUnsubscriber.fromSubscription(
                        LiveNetManager.fetchJoinRoomPrivilege("join_room", this.getLiveModel())
                                .filter(this::hasPrivilegeData)
                                .subscribe(response -> {
                                    List<JoinRoomPrivilegeModel.DataBean> privilegeModels = response.getData().getData();
                                    // With entries [A, null, B], the callback fires for A and then
                                    // B, and the field ends up holding B's privilege.
                                    for (int i = 0; i < privilegeModels.size(); ++i) {
                                        JoinRoomPrivilegeModel.DataBean dataBean = privilegeModels.get(i);
                                        if (dataBean != null) {
                                            int uid = dataBean.getUid();
                                            this.privilegeModel = dataBean.getPrivilege_info();
                                            callback.call(uid, this.privilegeModel);
                                        }
                                    }
                                })));
    }

    /**
     * True only for a non-null, successful response whose inner list exists and has an element;
     * anything else is filtered out, so the callback does not fire.
     */
    private boolean hasPrivilegeData(ObjectResponse<JoinRoomPrivilegeModel> response) {
        return response != null && response.success && response.getData() != null &&
                response.getData().getData() != null && !response.getData().getData().isEmpty();
    }
}
