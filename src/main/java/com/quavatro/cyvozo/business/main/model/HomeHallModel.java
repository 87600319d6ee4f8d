/*
 * Declares what the hall page needs from its model: area loading, an unread count, operation
 * dialog params and release.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;

public interface HomeHallModel {
    InKeH5DialogParams buildOperationParams(OperationDetailModel operationDetailModel);

    int getUnreadCount();

    void loadHallArea(boolean isFromTitleClick);

    void release();
}
