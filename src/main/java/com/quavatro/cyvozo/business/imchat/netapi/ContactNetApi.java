/*
 * Wraps four static IMChatNetManager calls as instance methods. Each returns the manager's
 * observable unchanged, so subscribing, threading and error handling are left to the caller.
 */
package com.quavatro.cyvozo.business.imchat.netapi;

import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatNetManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class ContactNetApi {

    public Observable<BeanResponse<BaseModel>> fetchContactsByRange(int range_type, int contact_type) {
        // Forwards both values to setReceiveRange.
        return IMChatNetManager.setReceiveRange(range_type, contact_type);
    }

    public Observable<BeanResponse<BaseModel>> fetchContacts(int contact_type) {
        // Forwards contact_type to deleteContactList.
        return IMChatNetManager.deleteContactList(contact_type);
    }

    public Observable<BeanResponse<BaseModel>> fetchRemindSettings(int remind_type,int contact_type) {
        // Forwards both values to setRemindType.
        return IMChatNetManager.setRemindType(remind_type, contact_type);
    }
    public Observable<BeanResponse<UserConfigEntity>> fetchUserConfig() {
        return IMChatNetManager.getUserConfig();
    }
}
