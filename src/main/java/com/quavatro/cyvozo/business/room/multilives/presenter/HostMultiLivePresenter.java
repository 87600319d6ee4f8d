/*
 * Host-side presenter that passes host as true, so updateLiveModel skips the follow-relation fetch
 * for linked users.
 */
package com.quavatro.cyvozo.business.room.multilives.presenter;

import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * description:主播多人聊天Presenter
 */
public class HostMultiLivePresenter extends BaseMultiLivePresenter {

    public HostMultiLivePresenter(LiveModel liveModel, MultiLinkContract.LinkView view) {
        super( liveModel, view, true);

    }

}
