/*
 * Declares what the page bridge can ask of the hosting screen: closing the page, setting share
 * data, the title and right button, following an anchor, pay, login, WeChat authorisation, diamond
 * redemption, red-pocket sharing and live preview info. Each call carries the bridge model that
 * was parsed from the page.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import com.quavatro.cyvozo.common.widget.webkit.bridge.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptPayModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.LivePreInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketShareModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RightButtonModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxEmpowerModel;

/**
 * Implementers receive the model objects as given and decide on their own how the UI reacts.
 */
public interface JsBridgeCallback {
    void jsClosePage();

    void setShareInfo(ShareInfoModel model);

    void setRightButton(RightButtonModel model);

    void followAnchor();

    void setTopTitle(SetTitleModel title);

    void jsPay(InkeJavaScriptPayModel model);

    void jsLogin(InkeJsLoginModel loginModel);


    void setShareRedPocketImageInfo(RedPocketShareModel model);

    void setWXEmpowerModel(WxEmpowerModel model);

    void redeemDiamondCallBack(RedeemDiamondModel model);

    void updateLivePreInfo(LivePreInfoModel model);

}
