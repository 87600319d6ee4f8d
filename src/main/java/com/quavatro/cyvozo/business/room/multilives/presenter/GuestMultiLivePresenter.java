/*
 * Audience-side presenter that passes host as false, so updateLiveModel also fetches follow
 * relations for the linked users.
 */
package com.quavatro.cyvozo.business.room.multilives.presenter;

import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * description:观众多人聊天presenter
 */
public class GuestMultiLivePresenter extends BaseMultiLivePresenter {

    public GuestMultiLivePresenter(LiveModel liveModel, MultiLinkContract.LinkView view) {
        super(liveModel, view,false);
    }

}
