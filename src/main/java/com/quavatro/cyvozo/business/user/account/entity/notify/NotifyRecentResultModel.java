package com.quavatro.cyvozo.business.user.account.entity.notify;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import java.util.ArrayList;

/**
 * Users recently followed, with their live notice state.
 */
public class NotifyRecentResultModel extends BaseModel {
    public ArrayList<NotifyUserModel> recent;
}
