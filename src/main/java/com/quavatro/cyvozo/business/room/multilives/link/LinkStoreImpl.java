/*
 * Holds link-room state: the current live, the link models in a list sorted by
 * LiveLinkModelComparable, and a SparseArray index of the same models by slot. updateLiveAndLinks,
 * addLink, getLinkAt and refreshLinks change the list and the index together. requestLink records
 * request parameters, and clearLinks copies them into extraParam. fetchFriendScore is the one
 * network call and keeps only responses that have scores.
 */
package com.quavatro.cyvozo.business.room.multilives.link;

import android.util.SparseArray;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkNetManager;
import com.quavatro.cyvozo.business.room.multilives.entity.LiveLinkModelComparable;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class LinkStoreImpl implements MultiLinkContract.LinkRoomState {
    /**
     * Kept sorted after every insert or removal made here; callers of getLinks get this same list,
     * not a copy.
     */
    private List<LiveLinkModel> links = new ArrayList<LiveLinkModel>();
    private LiveModel liveModel;
    private ReqExtraParam requestExtraParam = new ReqExtraParam(0);
    private ReqExtraParam extraParam = new ReqExtraParam(0);
    private int linkCount;
    /**
     * One entry per slot; addLink and getLinkAt update this index together with links.
     */
    private SparseArray<LiveLinkModel> slotMap = new SparseArray<LiveLinkModel>();

    @Override
    public int getLinkCount() {
        return linkCount;
    }

    @Override
    public void removeLink(int linkCount) {
        // Only stores the count for getLinkCount; links and the slot index are not touched.
        this.linkCount = linkCount;
    }

    @Override
    public ReqExtraParam getExtraParam() {
        return extraParam;
    }

    @Override
    public void clearLinks() {
        // Copies the four request fields into extraParam; the link list itself is left as it is.
        if (requestExtraParam == null) {
            return;
        }
        if (extraParam == null) {
            extraParam = new ReqExtraParam(0);
        }
        extraParam.isHost = requestExtraParam.isHost;
        extraParam.rcv = requestExtraParam.rcv;
        extraParam.link_id = requestExtraParam.link_id;
        extraParam.link_num = requestExtraParam.link_num;
    }

    @Override
    public void requestLink(boolean isHost, String link_id, long rcv, int link_num) {
        // The fields are overwritten in place, so anyone holding getRequestExtraParam's object
        // sees the new values.
        if (requestExtraParam == null) {
            requestExtraParam = new ReqExtraParam(0);
        }
        requestExtraParam.link_num = link_num;
        requestExtraParam.rcv = rcv;
        requestExtraParam.link_id = link_id;
        requestExtraParam.isHost = isHost;
    }

    @Override
    public ReqExtraParam getRequestExtraParam() {
        return requestExtraParam;
    }

    @Override
    public List<LiveLinkModel> getLinks() {
        return links;
    }

    @Override
    public LiveLinkModel getCurrentLink() {
        // A new placeholder on each call, with slot -1 and an empty link id, whose user is the
        // live creator when a live is known; it is never added to links.
        LiveLinkModel link = new LiveLinkModel();
        link.slot = -1;
        link.link_id = "";
        if (liveModel != null) {
            link.user = liveModel.creator;
        }

        return link;
    }

    @Override
    public void updateLiveAndLinks(LiveModel live, List<LiveLinkModel> models) {
        this.liveModel = live;
        // A null list replaces only the live and keeps the current links and index.
        if (models != null) {
            links.clear();
            slotMap.clear();
            links.addAll(models);
            Collections.sort(links, new LiveLinkModelComparable());
            // The index is filled in input order, so for a repeated slot the later model wins;
            // null entries are left out of the index.
            for (int i = 0; i < models.size(); i++) {
                LiveLinkModel model = models.get(i);
                if (model != null) {
                    slotMap.put(model.slot, model);
                }

            }
        }
    }

    @Override
    public LiveModel getLiveModel() {
        return liveModel;
    }

    @Override
    public void addLink(LiveLinkModel linkModel) {
        if (linkModel == null) {
            return;
        }

        // Adding to an occupied slot replaces it: if slot 2 holds A, adding B removes A from both
        // structures, then B is stored and the list is sorted again.
        LiveLinkModel temp = slotMap.get(linkModel.slot);
        if (temp != null) {
            links.remove(temp);
            slotMap.remove(linkModel.slot);
        }

        slotMap.put(linkModel.slot, linkModel);
        links.add(linkModel);
        Collections.sort(links, new LiveLinkModelComparable());
    }

    @Override
    public LiveLinkModel getLinkAt(int slot) {
        // Removes as well as returns: the model found at this slot leaves both the list and the
        // index, and null is returned for an empty slot.
        LiveLinkModel linkModel = slotMap.get(slot);
        if (linkModel != null) {
            links.remove(linkModel);
            Collections.sort(links, new LiveLinkModelComparable());
        }
        slotMap.remove(slot);
        return linkModel;
    }

    @Override
    public LiveLinkModel getLinkBySlot(int slot) {
        LiveLinkModel linkModel = null;
        // Read-only lookup, unlike getLinkAt; null when no link occupies the slot.
        if (slotMap != null) {
            linkModel = slotMap.get(slot);
        }
        return linkModel;
    }

    @Override
    public boolean containsSlot(int[] slot, int multilinkSlot) {
        // Linear scan; a null or empty array gives false, and ([1, 3], 3) gives true.
        if (slot != null && slot.length > 0) {
            for (int i = 0; i < slot.length; i++) {
                int s = slot[i];
                if (s == multilinkSlot) {
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public Observable<MakeFriendAudiosScoreEvent> fetchFriendScore(String liveId, int rank) {
        int uid = UserManager.getInstance().getUid();
        return MultiLinkNetManager.getVideoScoreList(null, liveId, uid, rank).filter(new Func1<ObjectResponse<MakeFriendAudiosScoreEvent>, Boolean>() {
            @Override
            public Boolean call(ObjectResponse<MakeFriendAudiosScoreEvent> rsp) {
                // Null, unsuccessful, data-less or empty-score responses are dropped, so the
                // subscriber gets no item for them and the map below never sees a null.
                return rsp != null && rsp.success && rsp.getData() != null && rsp.getData().getScore() != null && rsp.getData().getScore().size() > 0;
            }
        }).map(rsp -> rsp.getData());
    }

    @Override
    public void refreshLinks() {
        // Clears only the list and the index; the live, the request parameters and the link count
        // stay.
        if (links != null) {
            links.clear();
        }
        if (slotMap != null) {
            slotMap.clear();
        }
    }


}
