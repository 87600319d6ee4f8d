/*
 * Tracks one listener's request to join a live audio link and forwards each user action as a
 * message through the shared link sender. askLink and cancelLink both send an apply message with a
 * different action and set flags, so the next onApplyResult is read as the answer to whichever was
 * sent last. The link manager's status callbacks and apply results both move the 0/1/2 status and
 * drive the attached view. The view is optional: with none attached, results and status changes
 * are dropped. requestIncomeRatio is a separate HTTP lookup keyed by creator.
 */
package com.quavatro.cyvozo.business.audio.link.apply.presenter;

import com.quavatro.cyvozo.business.audio.link.AudioLinkSender;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.audio.link.apply.ui.AudioLinkApplyView;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkIncomeRatioModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class AudioUserLinkApplyPresenter implements AudioUserLinkMicManager.LinkStatusListener {
    /**
     * Last apply answer received while a view was attached; its n field is the queue count shown
     * to the user.
     */
    private LinkApplyMessage applyMessage;
    /**
     * Set by cancelLink and cleared by askLink or resetApply; it decides how onApplyResult reads
     * the next answer.
     */
    private boolean cancelled = false;
    // an ask is sent and its answer not yet read
    private boolean applying = false;
    // 0: idle, 1: applied, 2: linking
    private int status = 0;
    private String url;
    private AudioLinkApplyView view;

    /**
     * Clears the URL, status and view, but keeps the cancelled and applying flags and the last
     * apply message.
     */
    public void resetAll() {
        this.url = null;
        this.status = 0;
        this.view = null;
    }

    /**
     * Keeps the view attached, so later results still reach the UI.
     */
    public void resetApply() {
        this.url = null;
        this.status = 0;
        this.cancelled = false;
    }

    public boolean isApplying() {
        return this.applying;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setView(AudioLinkApplyView userLinkApplyView) {
        this.view = userLinkApplyView;
    }

    public int getLinkNum() {
        // Returns 0 until an apply answer has arrived with a view attached.
        return this.applyMessage != null ? this.applyMessage.n : 0;
    }

    public int getStatus() {
        return this.status;
    }

    public void askLink(String friend_rand_id) {
        // The current live id and version are read from the link manager at send time, so this
        // call needs a live room set up there.
        AudioLinkSender.getInstance().sendLinkApply(this.url, "ask", AudioUserLinkMicManager.getInstance().getLiveId(), AudioUserLinkMicManager.getInstance().getVersion(), friend_rand_id);
        // The flags are set after sending, and the view is untouched until onApplyResult arrives.
        this.cancelled = false;
        this.applying = true;
    }

    public void cancelLink() {
        // An empty friend id is sent with the cancel action.
        AudioLinkSender.getInstance().sendLinkApply(this.url, "cancel", AudioUserLinkMicManager.getInstance().getLiveId(), AudioUserLinkMicManager.getInstance().getVersion(), "");
        // Status stays unchanged here: it only returns to 0 when a successful answer arrives
        // afterwards.
        this.cancelled = true;
    }

    public void quitLink() {
        // Only a message is sent; the local status changes when the link manager reports it
        // through onStatusChanged.
        AudioLinkSender.getInstance().sendEndMic(AudioUserLinkMicManager.getInstance().getCurrentSlot2(), AudioUserLinkMicManager.getInstance().getVersion());
    }

    public void onApplyResult(LinkApplyMessage linkApplyMessage) {
        // The flag clears before the view check, so an answer arriving with no view still ends the
        // pending state.
        this.applying = false;
        if (this.view == null) {
            return;
        }
        this.applyMessage = linkApplyMessage;
        // A successful answer after a cancel means idle (status 0); a failed one calls
        // onCancelFailed and leaves status and the cancelled flag as they were.
        if (this.cancelled) {
            if (linkApplyMessage != null && linkApplyMessage.isSuccess()) {
                this.view.showIdle();
                this.status = 0;
                return;
            }
            this.view.onCancelFailed();
        } else if (linkApplyMessage != null && linkApplyMessage.isSuccess()) {
            // Success reports the queue count first, then sets status 1 and shows the pending
            // state.
            this.view.onApplySuccess(this.applyMessage.n);
            this.status = 1;
            this.view.onApplyPending();
        } else {
            this.view.onApplyFailed();
        }
    }

    public void setLinkNum(int num) {
        // Counts are ignored until a first apply answer exists, since the count is stored inside
        // that message.
        if (this.applyMessage != null) {
            this.applyMessage.n = num;
            if (this.view != null) {
                this.view.updateLinkNum(num);
            }
        }
    }

    @Override // com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager.LinkStatusListener
    public void onStatusChanged(int preStatus, int newStatus) {
        // Repeated statuses are skipped. With no view, the new status is not stored either.
        if (preStatus == newStatus || this.view == null) {
            return;
        }
        // A status outside 0 to 2 is stored but changes nothing in the view.
        this.status = newStatus;
        if (this.status == 2) {
            this.view.showLinking();
            this.view.onLinkStarted();
        } else if (this.status == 0) {
            this.view.showIdle();
        } else if (this.status == 1) {
            this.view.showApplied();
            this.view.onApplyPending();
        }
        // Example: going from 2 to 0 first shows idle in the branch above, then reports the link
        // as ended.
        if (preStatus == 2 && newStatus == 0) {
            this.view.onLinkEnded();
        }
    }

    public void muteSelf(int type) {
        // The type code is passed through unchanged and tagged as self-mute.
        AudioLinkSender.getInstance().sendMuteFeedback(type, "self");
    }

    /**
     * The returned Observable comes straight from HttpRequester; results also go to the given
     * callback.
     */
    public Observable<ObjectResponse<MultiLinkIncomeRatioModel>> requestIncomeRatio(HttpCallback<ObjectResponse<MultiLinkIncomeRatioModel>> callback, int creator) {
        ReqMultiIncomeRatioParam param = new ReqMultiIncomeRatioParam();
        param.creator = creator;
        ObjectResponse<MultiLinkIncomeRatioModel> response = new ObjectResponse<>(MultiLinkIncomeRatioModel.class);
        return HttpRequester.request(param, response, callback, (byte) 0);
    }

    /**
     * The endpoint is picked by the URL key and builder in this annotation; creator is the only
     * field declared here.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "AUDIO_DIVIDE", builder = InkeDefaultURLBuilder.class)
    private static class ReqMultiIncomeRatioParam extends ParamEntity {
        int creator;
    }
}
