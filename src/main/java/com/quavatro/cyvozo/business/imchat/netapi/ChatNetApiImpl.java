/*
 * Implements ChatRequestApi by returning the observable from one static IMChatNetManager call per
 * method. requestUserInfo maps to deleteContact, requestRelation to cleanContactUnread, and
 * requestDelete to cleanContactUnreadList.
 */
package com.quavatro.cyvozo.business.imchat.netapi;

import com.quavatro.cyvozo.business.imchat.IMChatContract.ChatRequestApi;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class ChatNetApiImpl implements ChatRequestApi {

    @Override
    public Observable<BeanResponse<BaseModel>> requestUserInfo(int peerid) {
        // Nothing is subscribed here; the caller decides when the request runs.
        return IMChatNetManager.deleteContact(peerid);
    }

    @Override
    public Observable<BeanResponse<BaseModel>> requestRelation(int peerid, int contact_type) {
        return IMChatNetManager.cleanContactUnread(peerid, contact_type);
    }

    @Override
    public Observable<BeanResponse<BaseModel>> requestDelete(int contact_type) {
        return IMChatNetManager.cleanContactUnreadList(contact_type);
    }

}
