/*
 * View side of the club gift target picker, driven by ClubGiftPresenter: it shows one linked user
 * or a list of them, and exposes or detaches its root view.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.audio.club.ClubGiftPresenter;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public interface ClubGiftSelectContract {
    void setPresenter(ClubGiftPresenter presenter);

    void showLinkUser(LiveLinkModel liveLinkModel);

    void updateLinkList(LiveModel liveModel, List<LiveLinkModel> liveLinkModels);

    View getView();

    void detachFromParent();
}
