package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

/**
 * The club room's mic list as the gift panel reads it: the links on the mics and the room.
 */
public interface ClubContract {

    interface ClubLinkContract {

        List<LiveLinkModel> getLinkList();

        LiveLinkModel createEmptyLink();

        void setLiveModel(LiveModel liveModel);

        LiveModel getLiveModel();

        LiveLinkModel findLinkByUserId(long rcv);

        void clearLinks();

        void setLinkList(List<LiveLinkModel> liveLinkModels);
    }
}
