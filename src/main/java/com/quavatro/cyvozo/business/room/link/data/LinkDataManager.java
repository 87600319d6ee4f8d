/*
 * Keeps the link users of one live room in two collections that it keeps in step: a list sorted
 * with LiveLinkModelComparable, and a SparseArray keyed by slot number. Each method that changes
 * users rebuilds or edits both, then pushes the new list size to LinkStateManager as the mic
 * count. It also holds the room's LiveModel, from which getHostLinkUser builds a host entry, and
 * the last ConfirmMicMessage and LinkSpeakGameEntity handed in. The getters return the live
 * collections themselves, so callers see later changes and can alter the stored data.
 */
package com.quavatro.cyvozo.business.room.link.data;

import android.util.SparseArray;

import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.business.room.multilives.entity.LiveLinkModelComparable;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkDataManager implements LinkContract.LinkDataProvider {
    /**
     * Room model set by initLinkUsers; its creator becomes the host entry's user.
     */
    private LiveModel linkModels;
    /**
     * Re-sorted with LiveLinkModelComparable after every change; its size is the count sent to
     * LinkStateManager.
     */
    private List<LiveLinkModel> linkSlots = new ArrayList<>();
    /**
     * Keyed by each model's slot, so when two models share a slot, only the last one put stays
     * here.
     */
    private SparseArray<LiveLinkModel> linkSlotsByIndex = new SparseArray<>();
    private ConfirmMicMessage confirmMessage;
    private LinkSpeakGameEntity speakGameEntity;

    /**
     * 用户列表
     *
     * @return List<LiveLinkModel>
     */
    @Override
    public List<LiveLinkModel> getLinkUsers() {
        return linkSlots;
    }

    /**
     * 麦槽位信息
     *
     * @return SparseArray<LiveLinkModel>
     */
    @Override
    public SparseArray<LiveLinkModel> getLinkSlots() {
        return linkSlotsByIndex;
    }

    @Override
    public LiveLinkModel getHostLinkUser() {
        // A new model is built on each call and is never stored in either collection; slot is -1,
        // link id is empty, and user stays null while no room model is set.
        LiveLinkModel linkModel = new LiveLinkModel();
        linkModel.slot = -1;
        linkModel.link_id = "";
        if (linkModels != null)
            linkModel.user = linkModels.creator;
        return linkModel;
    }

    @Override
    public void initLinkUsers(LiveModel liveModel,List<LiveLinkModel> liveLinkModels) {
        // The room model is stored even when the list is null, but in that case the existing users
        // and count are left as they were.
        this.linkModels = liveModel;
        if (liveLinkModels != null) {
            if (linkSlotsByIndex == null)
                linkSlotsByIndex = new SparseArray<>();
            if (linkSlots == null)
                linkSlots = new ArrayList<>();
            linkSlots.clear();
            linkSlotsByIndex.clear();
            linkSlots.addAll(liveLinkModels);
            // Sorting the list does not affect the array, which orders itself by key.
            Collections.sort(linkSlots, new LiveLinkModelComparable());
            // Null entries are skipped here but were already copied into the list. Duplicate slots
            // also diverge: two models on slot 2 give a list of size 2 and a count of 2, but only
            // one array entry.
            for (int i = 0; i < liveLinkModels.size(); i++) {
                LiveLinkModel liveLinkModel = liveLinkModels.get(i);
                if (liveLinkModel != null)
                    linkSlotsByIndex.put(liveLinkModel.slot, liveLinkModel);
            }
            LinkStateManager.getInstance().setLinkMicCount(linkSlots.size());
        }
    }

    @Override
    public LiveModel getLiveModel() {
        return linkModels;
    }

    @Override
    public void setLinkUser(LiveLinkModel liveLinkModel) {
        if (liveLinkModel != null) {
            if (linkSlotsByIndex == null)
                linkSlotsByIndex = new SparseArray<>();
            if (linkSlots == null)
                linkSlots = new ArrayList<>();
            // Adds or replaces by slot. The list is then rebuilt from the array's values, so an
            // earlier model on the same slot drops out of both. For example, with slots 1 and 3
            // held, a new model on slot 3 still leaves two users and a count of 2.
            linkSlotsByIndex.put(liveLinkModel.slot, liveLinkModel);
            linkSlots.clear();
            for (int i = 0; i < linkSlotsByIndex.size(); i++) {
                linkSlots.add(linkSlotsByIndex.valueAt(i));
            }
            Collections.sort(linkSlots, new LiveLinkModelComparable());
            LinkStateManager.getInstance().setLinkMicCount(linkSlots.size());
        }
    }

    /**
     * 移除并返回该麦位上的用户
     *
     * @param slt 麦位
     * @return LiveLinkModel
     */
    @Override
    public LiveLinkModel getLinkUserBySlot(int slt) {
        LiveLinkModel liveLinkModel = null;
        if (linkSlotsByIndex != null) {
            liveLinkModel = linkSlotsByIndex.get(slt);
            if (linkSlots != null && liveLinkModel != null) {
                // Removal from the list matches with equals on the model; the count changes only
                // when a model was found on that slot.
                linkSlots.remove(liveLinkModel);
                Collections.sort(linkSlots, new LiveLinkModelComparable());
                LinkStateManager.getInstance().setLinkMicCount(linkSlots.size());
            }
            // Removing a missing key from a SparseArray does nothing, so this line runs whether or
            // not a model was found; an empty slot returns null.
            linkSlotsByIndex.remove(slt);
        }
        return liveLinkModel;
    }

    /**
     * 按麦位置获取信息
     *
     * @param slt 麦位
     * @return LiveLinkModel
     */
    @Override
    public LiveLinkModel getLinkUserAt(int slt) {
        LiveLinkModel linkUserModel = null;
        if (linkSlotsByIndex != null) {
            linkUserModel = linkSlotsByIndex.get(slt);
        }
        return linkUserModel;
    }

    @Override
    public LiveLinkModel getLinkUserById(long id) {
        LiveLinkModel linkUserModel = null;
        // Scans the array in ascending slot order and returns the first model whose user id
        // matches. Every stored model needs a non-null user here.
        for (int i = 0; i < linkSlotsByIndex.size(); i++) {
            linkUserModel = linkSlotsByIndex.valueAt(i);
            if (linkUserModel.user.id == id)
                return linkUserModel;
        }
        return null;
    }

    @Override
    public void clearLinkData() {
        // Empties both collections in place, keeping the same instances that the getters handed
        // out. The room model, confirm message and speak game are kept.
        if (linkSlots != null)
            linkSlots.clear();
        if (linkSlotsByIndex != null)
            linkSlotsByIndex.clear();
        LinkStateManager.getInstance().setLinkMicCount(0);
    }

    @Override
    public void setStartMic(StartMicMessage startMicMessage) {
        // Builds a link model from the message's user, slot, address and link id. It is stored
        // through setLinkUser, so it replaces any user already on that slot.
        LiveLinkModel linkModel = new LiveLinkModel();
        linkModel.user = startMicMessage.u;
        linkModel.slot = startMicMessage.slt;
        linkModel.addr = startMicMessage.adr;
        linkModel.link_id = startMicMessage.lk_id;
        setLinkUser(linkModel);
    }

    @Override
    public void setConfirmMic(ConfirmMicMessage confirmMicMessage) {
        // Only the latest message is kept.
        this.confirmMessage = confirmMicMessage;
    }

    @Override
    public ConfirmMicMessage getConfirmMic() {
        return confirmMessage;
    }

    @Override
    public void setSpeakGame(LinkSpeakGameEntity speakGame) {
        speakGameEntity = speakGame;
    }

    @Override
    public LinkSpeakGameEntity getSpeakGame() {
        return speakGameEntity;
    }

    @Override
    public void setLinkUsers(List<LiveLinkModel> liveLinkModels) {
        // Same replacement as initLinkUsers, but the room model is left alone and the list is not
        // checked; a null list throws at addAll after both collections have been cleared.
        if (linkSlotsByIndex == null)
            linkSlotsByIndex = new SparseArray<>();
        if (linkSlots == null)
            linkSlots = new ArrayList<>();
        linkSlots.clear();
        linkSlotsByIndex.clear();
        linkSlots.addAll(liveLinkModels);
        Collections.sort(linkSlots, new LiveLinkModelComparable());
        for (int i = 0; i < liveLinkModels.size(); i++) {
            LiveLinkModel liveLinkModel = liveLinkModels.get(i);
            if (liveLinkModel != null)
                linkSlotsByIndex.put(liveLinkModel.slot, liveLinkModel);
        }
        LinkStateManager.getInstance().setLinkMicCount(linkSlots.size());
    }
}
