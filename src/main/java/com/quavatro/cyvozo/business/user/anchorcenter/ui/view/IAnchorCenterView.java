/*
 * Contract the presenter uses to hand loaded authentication info to its screen.
 */
package com.quavatro.cyvozo.business.user.anchorcenter.ui.view;

import com.quavatro.cyvozo.business.user.account.entity.AuthInfoModel;

public interface IAnchorCenterView {
    void setCertificationState(AuthInfoModel authInfo);
}
