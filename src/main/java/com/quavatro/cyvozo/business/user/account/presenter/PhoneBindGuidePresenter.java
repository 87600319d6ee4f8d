/*
 * Decides whether to show the phone-binding guide. The view's origin selects a preference key
 * holding the number of refusals, and PhoneBindGuideConfigManager makes the decision from the
 * origin and that count. When it says no, the manager is asked to load its config if needed, for
 * later checks.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.manager.PhoneBindGuideConfigManager;
import com.quavatro.cyvozo.business.user.account.ui.view.PhoneBindGuideView;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

public class PhoneBindGuidePresenter {

    private static final String tag = PhoneBindGuidePresenter.class.getSimpleName();

    private PhoneBindGuideView view;

    public PhoneBindGuidePresenter(PhoneBindGuideView mIPhoneBindGuideView) {
        this.view = mIPhoneBindGuideView;
    }

    /**
     * Origins 0, 1 and 2 each map to their own refusal-count key; any other origin returns null.
     */
    public String getPreferenceKey() {
        String key = null;
        int from = view.getFrom();
        switch (from) {
            case 0:
                key = "HOT_HALL_PHONE_BIND_REFUSED_COUNT"; //首页
                break;
            case 1:
                key = "PERSONAL_CENTER_PHONE_BIND_REFUSED_COUNT"; //个人中心
                break;
            case 2:
                key = "CHARGE_VIEW_PHONE_BIND_REFUSED_COUNT"; //充值
                break;
            default:
                break;
        }
        return key;
    }


    public void checkAndShowGuide() {
        int from = view.getFrom();
        String key = getPreferenceKey();
        // An unknown origin gives a null key, so the guide is skipped without reading preferences.
        if (StringUtils.isBlank(key)) {
            return;
        }
        // A count that was never stored reads as 0.
        int refuseCount = PreferenceManager.getInstance().getInt(key, 0);
        boolean isShow = PhoneBindGuideConfigManager.ins().isShow(from, refuseCount);
        if (isShow) {
            view.show();
        } else {
            PhoneBindGuideConfigManager.ins().loadPhoneBindGuideConfigIfNeed();
        }
    }
}
