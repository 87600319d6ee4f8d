/*
 * Holds the link entries of a club room in two forms: a list sorted by LiveLinkModelComparator for
 * display, and a SparseArray keyed by slot for lookup. setLinkList rebuilds both from the same
 * input, and clearLinks empties both. findLinkByUserId searches only the slot map. The stored
 * LiveModel lets createEmptyLink fill a placeholder entry with the room's creator.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import android.util.SparseArray;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModelComparator;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseClubLinkModel implements ClubContract.ClubLinkContract {

    /**
     * Sorted copy of the last input to setLinkList. getLinkList returns this same object, so
     * callers see later replacements and clears.
     */
    private List<LiveLinkModel> linkList = new ArrayList<LiveLinkModel>();

    /**
     * Keyed by slot. If two inputs share a slot, only the last one stays here, while linkList
     * keeps both.
     */
    private SparseArray<LiveLinkModel> slotLinks = new SparseArray<>();

    private LiveModel liveModel;

    @Override
    public List<LiveLinkModel> getLinkList() {
        return linkList;
    }

    @Override
    public LiveLinkModel createEmptyLink() {
        LiveLinkModel linkModel = new LiveLinkModel();
        // Slot -1 and an empty link_id are the placeholder values. The creator is copied as user
        // only when a LiveModel has been set; otherwise user is left unset.
        linkModel.slot = -1;
        linkModel.link_id = "";
        if (liveModel != null) {
            linkModel.user = liveModel.creator;
        }
        return linkModel;
    }

    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    @Override
    public LiveModel getLiveModel() {
        return liveModel;
    }

    @Override
    public LiveLinkModel findLinkByUserId(long rcv) {
        // Scans the slot map in key order and returns the first entry whose user id matches, or
        // null when none does.
        LiveLinkModel userLink = null;
        for (int i = 0; i < slotLinks.size(); i++) {
            LiveLinkModel item = slotLinks.valueAt(i);
            if (item.user.id == rcv) {
                userLink = item;
                break;
            }
        }
        return userLink;
    }

    @Override
    public void clearLinks() {
        if (linkList != null) {
            linkList.clear();
        }
        if (slotLinks != null) {
            slotLinks.clear();
        }
    }

    @Override
    public void setLinkList(List<LiveLinkModel> liveLinkModels) {
        if (slotLinks == null) {
            slotLinks = new SparseArray<>();
        }
        if (linkList == null) {
            linkList = new ArrayList<>();
        }
        // Both containers are emptied before refilling, so nothing from a previous call survives.
        // Sorting applies only to linkList. Null entries are copied into linkList but skipped for
        // slotLinks.
        linkList.clear();
        slotLinks.clear();
        linkList.addAll(liveLinkModels);
        Collections.sort(linkList, new LiveLinkModelComparator());
        for (int i = 0; i < liveLinkModels.size(); i++) {
            final LiveLinkModel liveLinkModel = liveLinkModels.get(i);
            if (liveLinkModel != null) {
                slotLinks.put(liveLinkModel.slot, liveLinkModel);
            }
        }
    }
}
