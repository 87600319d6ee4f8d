/*
 * Loads the club's user list over the network and maps each response to a plain list of UserModel.
 */
package com.quavatro.cyvozo.business.audio.club.manage;

import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.model.RealClubUsers;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.Collections;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class NetUserListSource implements LinkApplyContract.UserListSource {
    @Override
    public Observable<List<UserModel>> loadUserList(String liveid, int uid) {
        return AudioClubNetManager.getRealClubUsers(liveid, uid).map(new Func1<BeanResponse<RealClubUsers>, List<UserModel>>() {
            @Override
            public List<UserModel> call(BeanResponse<RealClubUsers> rsp) {
                return toUsers(rsp);
            }

            public List<UserModel> toUsers(BeanResponse<RealClubUsers> rsp) {
                // A null response or null data yields an empty list. A null users field inside
                // present data passes through as null, and LinkApplyDialogPresenter.loadApplyList
                // replaces that with an empty list.
                return rsp != null && rsp.getData() != null ? rsp.getData().users : Collections.emptyList();
            }
        });
    }
}
