/*
 * Drives the club gift-recipient picker by pairing a ClubSendGiftModel, which holds the room's
 * link list and send parameters, with a ClubGiftSelectContract view and a SendGiftSelectCallback
 * host. Link-list updates and seat taps arrive through EventBus. The constructor registers for
 * them and release() unregisters, so each presenter must be released. A seat tap becomes a
 * ReqExtraParam that showGiftParams uses to show one recipient. Select-all mode shows the whole
 * list instead and keeps redrawing it as link updates arrive.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ClubSendGiftUserParams;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.view.ClubGiftSelectContract;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.event.AudioLinkPositionEvent;
import com.quavatro.cyvozo.business.audio.club.event.LiveLinkListEvent;
import com.quavatro.cyvozo.business.audio.club.model.ClubSendGiftContract;
import com.quavatro.cyvozo.business.audio.club.model.ClubSendGiftModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ClubGiftPresenter {
    private ClubSendGiftContract model = new ClubSendGiftModel();
    private ClubGiftSelectContract selectGiftView;
    private SendGiftSelectCallback callback;

    /**
     * Only select-all in showGiftParams sets hostSelected, and only resetHost clears it. hostStyle
     * follows the mode of the latest showGiftParams call. refreshSelection redraws only when both
     * are true.
     */
    private boolean hostSelected = false;
    private boolean hostStyle = false;

    public ClubGiftPresenter(LiveModel live) {
        model.setLiveModel(live);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stops event delivery first, so no late event reaches a view that is about to be nulled. It
     * then detaches the view, drops the view and callback, and empties the model's links.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (selectGiftView != null) {
            selectGiftView.detachFromParent();
        }

        selectGiftView = null;
        callback = null;
        model.clearLinks();
    }

    public ClubGiftPresenter setCallback(SendGiftSelectCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Converts the links into per-user send parameters and hands them, with the selected flag, to
     * the model. It then tells the host that the selection changed.
     */
    public void selectAll(boolean selected, List<LiveLinkModel> selLinkList) {
        getModel().updateSendGiftParams(selected, buildUserParams(selLinkList));

        if (callback != null) {
            callback.onSelectionUpdated();
        }
    }

    public void onEventMainThread(LiveLinkListEvent event) {

        updateLinks(event.models);
    }

    public void updateLinks(List<LiveLinkModel> models) {
        model.setLinkList(models);
        refreshSelection();
    }

    /**
     * Call setCallback first if the host needs the view, because the callback receives it only if
     * it is already set. A null view is ignored and leaves any earlier view in place.
     */
    public ClubGiftPresenter setGiftView(ClubGiftSelectContract gift) {
        if (gift != null) {
            gift.setPresenter(this);
            this.selectGiftView = gift;

            if (callback != null) {
                callback.setGiftView(this.selectGiftView.getView());
            }
        }
        return this;
    }

    public ClubGiftSelectContract getGiftView() {
        return this.selectGiftView;
    }

    public void clearSelection() {
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }

    /**
     * 显示选中状态
     *
     * @param reqExtra
     * @param selectAll 是否为全选模式
     */

    public void showGiftParams(ReqExtraParam reqExtra, boolean selectAll) {

        // A null request changes nothing and notifies no one.
        if (reqExtra == null) {
            return;
        }

        // Single-recipient mode sets hostStyle to false, which stops refreshSelection from
        // redrawing the full list on later link updates.
        hostStyle = selectAll;
        ClubGiftSelectContract view = getGiftView();
        if (view != null) {
            if (selectAll) {
                hostSelected = true;
                view.updateLinkList(model.getLiveModel(), getModel().getLinkList());
            } else {
                if (!reqExtra.isHost) {
                    view.showLinkUser(model.findLinkByUserId(reqExtra.rcv));
                } else {
                    // The host's entry: the creator, on no slot.
                    view.showLinkUser(model.createEmptyLink());
                }
            }
        }

        // The host is notified even when no view is attached.
        if (callback != null) {
            callback.onParamsUpdated();
        }
    }

    public void resetHost() {
        this.hostSelected = false;
    }


    /**
     * For example, after showGiftParams(param, true) a new LiveLinkListEvent redraws the full
     * list, but after a seat tap it does not.
     */
    private void refreshSelection() {
        ClubGiftSelectContract view = getGiftView();
        if (hostSelected && view != null && hostStyle) {
            view.updateLinkList(model.getLiveModel(), getModel().getLinkList());
        }
    }

    //------Model--------------------
    public ClubSendGiftContract getModel() {
        return model;
    }


    public ReqExtraParam buildLinkParams(AudioLinkInfo info) {
        ReqExtraParam param = new ReqExtraParam(1);
        param.link_dis_slt = info.dis_slt;
        param.link_num = info.slt;
        param.rcv = info.u.id;
        param.isHost = false;
        return param;
    }

    /**
     * The host sits on no seat, so both slot fields are -1, and isHost makes showGiftParams use
     * createEmptyLink.
     */
    public ReqExtraParam buildHostParams(UserModel user) {
        ReqExtraParam param = new ReqExtraParam(1);
        param.link_dis_slt = -1;
        param.link_num = -1;
        param.rcv = user.id;
        param.isHost = true;
        return param;
    }

    /**
     * Returns a new list, which is empty for null or empty input. For example, three links where
     * one has no user give two entries, in their original order.
     */
    public ArrayList<ClubSendGiftUserParams> buildUserParams(List<LiveLinkModel> pageLinks) {

        ArrayList<ClubSendGiftUserParams> userParams = new ArrayList<ClubSendGiftUserParams>();

        if (!CollectionUtils.isEmpty(pageLinks)) {
            for (int i = 0, len = pageLinks.size(); i < len; i++) {
                LiveLinkModel link = pageLinks.get(i);

                if (link != null && link.user != null) {
                    ClubSendGiftUserParams ugp = new ClubSendGiftUserParams(link.user.id, link.dis_slt);
                    userParams.add(ugp);
                }
            }
        }
        return userParams;
    }


    /**
     * A tapped seat opens the single-recipient view for that seat's user. info.u must be non-null
     * for buildLinkParams.
     */
    public void onEventMainThread(AudioLinkPositionEvent event) {

        sendLinkGift(event.info);
    }

    public void sendLinkGift(AudioLinkInfo info) {

        ReqExtraParam param = buildLinkParams(info);

        showGiftParams(param, false);
    }

    public ClubSendGiftParams getSendParams() {
        return getModel().getSendGiftParams();
    }


    public void clearSelected() {
        getModel().clearSendGiftParams();
    }


}
