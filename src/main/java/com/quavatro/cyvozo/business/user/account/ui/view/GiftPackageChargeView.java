package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageGetModel;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;

/**
 * The gift package page, as GiftPackageChargePresenter tells it what to show. The page names its
 * steps showLoading ... handleGetResult; the defaults hand the presenter's calls to them.
 */
public interface GiftPackageChargeView {

    void showLoading();

    void hideLoading();

    void dismissLoadingDialog();

    void setIsFirstCharge(boolean isFirstCharge);

    /** The first charge brought no reward. */
    void showFirstChargeDialog();

    void showFirstChargeDialogWithRewards(int gold, int silver, int day);

    void showPackageInfo(MyGiftPackageInfoModel infoModel);

    void handleGetResult(MyGiftPackageGetModel getModel);

    default void dismissLoading() {
        hideLoading();
    }

    default void dismissProgress() {
        dismissLoadingDialog();
    }

    /** Nothing could be loaded: the page has no empty state and keeps what it shows. */
    default void showEmpty() {
    }

    default void showFirstChargeEmpty() {
        showFirstChargeDialog();
    }

    default void showFirstChargeGift(int diamonds, int shellfish, int freeDays) {
        showFirstChargeDialogWithRewards(diamonds, shellfish, freeDays);
    }

    default void showGiftPackageInfo(MyGiftPackageInfoModel infoModel) {
        showPackageInfo(infoModel);
    }

    default void showGiftPackageDiamonds(MyGiftPackageGetModel getModel) {
        handleGetResult(getModel);
    }
}
