/*
 * Chat contact list used inside a live room. It reuses IMChatListView but makes sure the current
 * room's creator is offered as a contact. setData adds a contact built from the creator's
 * UserModel at the front when the viewer is not the creator and no listed contact has the
 * creator's peer id, and it also gives the adapter the creator id. Avatar taps open a chat dialog
 * over the room, and isGuideSuppressed returns true for this view.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomIMChatListView extends IMChatListView {
    public RoomIMChatListView(Context context) {
        super(context);
    }

    @Override
    public void setData(List<IChatContact> contactModels) {
        UserModel creatorUser = getCreator();
        // If there is no creator, the creator id is 0, or the viewer is the creator, the list is
        // passed on unchanged.
        if (creatorUser == null || creatorUser.id == 0 || creatorUser.id == UserManager.getInstance().getUid()) {
            super.setData(contactModels);
            return;
        }
        contactModels = new ArrayList<>(contactModels); // copy content to re-add new contact
        boolean hashUserContact = false;
        // Looks for a contact whose peer id equals the creator's id. For example, creator 42 with
        // peers [7, 42] is found, and nothing is added.
        for (int i = 0, len = contactModels.size(); i < len; i++) {
            if (contactModels.get(i).getPeer_id() == creatorUser.id) {
                hashUserContact = true;
                break;
            }
        }
        if (!hashUserContact) {
            adapter.setCreatorId(creatorUser.id);
            // The added contact holds only the creator serialised as contact JSON plus the peer
            // id, and it goes in at index 0 of the copy.
            IMChatContactEntity contact = new IMChatContactEntity();
            String jsonToUser = SafeJsonUtils.toJson(creatorUser);
            contact.setContact_user(jsonToUser);
            contact.setPeer_id(creatorUser.id);
            contactModels.add(0, contact);
        }
        super.setData(contactModels);
    }

    // Returns the creator of the current live room, or null
    private UserModel getCreator() {
        LiveModel currentLive = RoomManager.ins().currentLive;
        if (currentLive == null) return null;
        return currentLive.creator;
    }

    @Override
    public void onAvatarClick(View view, IChatContact model, int position, int type) {
        if (ClickFilter.isFastClick(500L, view)) return;
        if (model == null) return;
        UserModel userModel = IMChatContactEntity.getContact_user_bean(model);
        // Same uid fallback as the base click handling: an id of 0 is replaced by the "uid" field
        // from the contact JSON.
        if (userModel != null && userModel.id == 0) {
            // Fall back to the uid stored in the contact JSON
            try {
                userModel.id = new JSONObject(model.getContact_user()).optInt("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stores the tapped row in the inherited clickedPosition before the dialog opens.
        clickedPosition = position;
        DMGT.openChatDialog((Activity) getContext(), userModel, 1, false, "mess_list", "newlist", "");
    }

    @Override
    protected boolean isGuideSuppressed() {
        return true;
    }
}
